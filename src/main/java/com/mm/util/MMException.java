package com.mm.util;

/**
 * Checked exception raised by the CMS API for any unrecoverable protocol error.
 */
public class MMException extends Exception
{
    /**
     * @param message what went wrong
     */
    public MMException(String message)
    {
        super(message);
    }

    /**
     * @param cause the failure that is wrapped, kept as the cause
     */
    public MMException(Throwable cause)
    {
        super(cause);
    }
}
