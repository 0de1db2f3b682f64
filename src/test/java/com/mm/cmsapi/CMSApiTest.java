/*
 * Tests CMSApi against a local HTTP server that startServer starts once for the class and points
 * CMSApi at. The server keeps its state in static fields: the handler stores each request body in
 * posted and answers with the current reply and status. Each test sets reply through answer or
 * directly, makes a CMSApi call, then uses sent to parse posted and check the element name,
 * deviceId 7 and operation. The handler is installed and the URL set before any test runs, and
 * answerOk restores status 200 before each test.
 */
package com.mm.cmsapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.mm.util.MMException;
import com.mm.util.XmlParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Runs each CMSApi call against an HTTP server on 127.0.0.1 that keeps the posted body and
 * answers the reply that the test gives.
 */
public class CMSApiTest
{
    private static HttpServer server;
    /**
     * Written by the handler thread on every request, so it holds only the body of the most recent
     * call; a test must read it before its next call.
     */
    private static String posted;
    /**
     * Never cleared between tests, so a test that forgets to set it is served the previous test's
     * reply.
     */
    private static String reply;
    private static int status;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Port 0 lets the system pick a free port, so the real port has to be read back from the
        // bound address below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, including the "/cms" path given to CMSApi below.
        server.createContext("/", exchange -> {
            // The request body is read fully before the response headers go out.
            posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // A fixed length equal to the byte count is sent; every reply in these tests is
            // non-empty, so the length is never 0, which this API would treat as chunked.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        CMSApi.setCMSUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/cms");
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop(0);
    }

    @Before
    public void answerOk()
    {
        // Needed because protocolErrorsAreMMExceptions sets 500, and JUnit does not fix the order
        // of tests.
        status = 200;
    }

    private static void answer(String inner)
    {
        // Wraps the inner element in the success envelope that the successful calls are given.
        reply = "<response code=\"success\">" + inner + "</response>";
    }

    /**
     * The element that the last call posted, checked to be named as given.
     */
    private static Element sent(String name, String operation) throws Exception
    {
        // Absent attributes read as "" through the DOM, so passing "" as operation also matches a
        // request that has no operation attribute; sendAvatarPlay relies on this and then checks
        // hasAttribute.
        Element e = XmlParser.parseDocument(posted).getDocumentElement();
        assertEquals(name, e.getTagName());
        assertEquals("7", e.getAttribute("deviceId"));
        assertEquals(operation, e.getAttribute("operation"));
        return e;
    }

    @Test
    public void getAllocatedSpace() throws Exception
    {
        // 1073741824 is 2^30; the result is compared as a long.
        answer("<DiskUsage AllocatedSpace=\"1073741824\" UsedSpace=\"5\"/>");
        assertEquals(1073741824L, CMSApi.getAllocatedSpace(7));
        sent("DiskUsage", "get");
    }

    @Test
    public void sendUsedSpaceAndDiskUsage() throws Exception
    {
        answer("<DiskUsage/>");
        CMSApi.sendUsedSpace(7, 500);
        Element e = sent("DiskUsage", "set");
        assertEquals("500", e.getAttribute("UsedSpace"));
        // sendUsedSpace must post UsedSpace alone, while sendDiskUsage below adds FreeSpace.
        assertFalse(e.hasAttribute("FreeSpace"));

        CMSApi.sendDiskUsage(7, 600, 400);
        e = sent("DiskUsage", "set");
        assertEquals("600", e.getAttribute("UsedSpace"));
        assertEquals("400", e.getAttribute("FreeSpace"));
    }

    @Test
    public void setMediaStatus() throws Exception
    {
        answer("<MediaStatus/>");
        // The short status 2 is expected in the request as the text "2".
        CMSApi.setMediaStatus(7, 101, (short)2);
        Element e = sent("MediaStatus", "set");
        assertEquals("101", e.getAttribute("avatarId"));
        assertEquals("2", e.getAttribute("Status"));
    }

    @Test
    public void sendPort() throws Exception
    {
        answer("<Port/>");
        CMSApi.sendPort(7, 9000);
        assertEquals("9000", sent("Port", "set").getAttribute("Port"));
    }

    @Test
    public void sendPlayedMins() throws Exception
    {
        answer("<PlayTime/>");
        CMSApi.sendPlayedMins(7, 30);
        assertEquals("30", sent("PlayTime", "set").getAttribute("PlayedMinutes"));
    }

    @Test
    public void getPlayMinsAndAuthorizedMins() throws Exception
    {
        answer("<PlayTime AllocatedMinutes=\"600\" PlayedMinutes=\"30\"/>");
        assertArrayEquals(new int[] {600, 30}, CMSApi.getPlayMins(7));
        sent("PlayTime", "get");
        // This call is answered with the same reply, so it checks that the authorized minutes are
        // the first of the pair, 600.
        assertEquals(600, CMSApi.getAuthorizedMins(7));
    }

    @Test
    public void sendAvatarPlay() throws Exception
    {
        AvatarPlayRequest req = new AvatarPlayRequest();
        req.setDeviceId(7);
        // A value above the int range checks that TimeStamp is written with all its digits.
        req.setTimeStamp(1700000000000L);
        req.setPlayStart(10);
        req.setPlayEnd(40);
        req.setPlayedMins(30);
        answer("<AvatarPlay/>");
        CMSApi.sendAvatarPlay(req);
        Element e = sent("AvatarPlay", "");
        assertFalse(e.hasAttribute("operation"));
        assertEquals("1700000000000", e.getAttribute("TimeStamp"));
        assertEquals("10", e.getAttribute("PlayStart"));
        assertEquals("40", e.getAttribute("PlayEnd"));
        assertEquals("30", e.getAttribute("PlayedMinutes"));
    }

    @Test
    public void getKeySendsEscapedAvatarId() throws Exception
    {
        // The reply holds &amp; and the map must hold the decoded "k&1", while the quote,
        // ampersand and less-than in the avatar id must come back unchanged after the request is
        // parsed.
        answer("<MediaKeys Key=\"k&amp;1\" Duration=\"120\" Size=\"2048\"/>");
        HashMap keys = CMSApi.getKey(7, "a&b<\"c");
        assertEquals("a&b<\"c", sent("MediaKeys", "get").getAttribute("avatarId"));
        HashMap<String, String> expected = new HashMap<String, String>();
        expected.put("Key", "k&1");
        expected.put("Duration", "120");
        expected.put("Size", "2048");
        assertEquals(expected, keys);
    }

    @Test
    public void getMediaDataAndSyncMediaData() throws Exception
    {
        // The outer Media element wraps three items, and the third has no AvatarId; a size of 2
        // shows that it is left out and that the map is keyed by AvatarId.
        answer("<Media><Media AvatarId=\"101\" Title=\"Intro\" UpdateTime=\"5\"/>"
            + "<Media AvatarId=\"102\" Status=\"2\"/><Media Title=\"no id\"/></Media>");
        HashMap<String, HashMap<String, String>> media = CMSApi.getMediaData(7, "101:4,102:4");
        assertEquals("101:4,102:4", sent("Media", "get").getAttribute("avatarIdsWithUpdateTime"));
        assertEquals(2, media.size());
        assertEquals("Intro", media.get("101").get("Title"));
        assertEquals("5", media.get("101").get("UpdateTime"));
        assertEquals("2", media.get("102").get("Status"));

        // syncMediaData gets the same answer as getMediaData but sends no avatarIdsWithUpdateTime
        // attribute.
        assertEquals(media, CMSApi.syncMediaData(7));
        assertFalse(sent("Media", "get").hasAttribute("avatarIdsWithUpdateTime"));

        // The same content, indented and with line breaks, must give an equal map, so white-space
        // text between the elements has to be ignored.
        reply = "<response code=\"success\">\n  <Media>\n    <Media AvatarId=\"101\" Title=\"Intro\""
            + " UpdateTime=\"5\"/>\n    <Media AvatarId=\"102\" Status=\"2\"/>\n  </Media>\n</response>\n";
        assertEquals(media, CMSApi.syncMediaData(7));
    }

    @Test
    public void getDeletedFileListAndSendConfirmedFileList() throws Exception
    {
        // The empty item between the two commas must not appear in the result.
        answer("<MediaOperation DeletedMedia=\"103,,104\"/>");
        assertArrayEquals(new String[] {"103", "104"}, CMSApi.getDeletedFileList(7));
        sent("MediaOperation", "get");

        answer("<MediaOperation/>");
        // A missing DeletedMedia attribute gives null, not an empty array.
        assertNull(CMSApi.getDeletedFileList(7));
        CMSApi.sendConfirmedFileList(7, new String[] {"103", "104"});
        assertEquals("103,104", sent("MediaOperation", "set").getAttribute("ConfDeletion"));
    }

    @Test
    public void protocolErrorsAreMMExceptions()
    {
        // Five failures in turn: HTTP 500, a root element other than response, a child element
        // with the wrong name, text that is not XML, and a DiskUsage element without
        // AllocatedSpace.
        status = 500;
        answer("<DiskUsage AllocatedSpace=\"1\"/>");
        assertThrows(MMException.class, () -> CMSApi.getAllocatedSpace(7));

        status = 200;
        reply = "<result><DiskUsage AllocatedSpace=\"1\"/></result>";
        assertThrows(MMException.class, () -> CMSApi.getAllocatedSpace(7));

        // The attribute is present, but it sits on PlayTime, so the element name must be checked
        // as well.
        answer("<PlayTime AllocatedSpace=\"1\"/>");
        assertThrows(MMException.class, () -> CMSApi.getAllocatedSpace(7));

        reply = "not xml";
        assertThrows(MMException.class, () -> CMSApi.getAllocatedSpace(7));

        answer("<DiskUsage UsedSpace=\"5\"/>");
        assertThrows(MMException.class, () -> CMSApi.getAllocatedSpace(7));
    }
}
