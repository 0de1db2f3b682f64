/*
 * A stand-in for the CMS server, which can't be had here, for running the library against.
 * It is not the CMS: it keeps the devices of a data file in memory and answers each request
 * element from them, as the library's calls expect.
 *
 * Run: java stubs/CmsStub.java PORT DATAFILE   (listens on 127.0.0.1 only)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Stand-in CMS: one request element in, one {@code <response>} element out.
 */
public class CmsStub
{
    private static DocumentBuilder builder;
    private static Element devices;

    public static void main(String[] args) throws Exception
    {
        builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        devices = builder.parse(args[1]).getDocumentElement();
        dropWhiteSpace(devices);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", CmsStub::handle);
        server.start();
        System.out.println("CmsStub listening on 127.0.0.1:" + args[0] + " with " + args[1]);
    }

    /**
     * Removes the white space between elements, so that copied records carry none.
     */
    private static void dropWhiteSpace(Node node)
    {
        for (Node child = node.getFirstChild(); child != null; ) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().isBlank()) {
                node.removeChild(child);
            }
            else {
                dropWhiteSpace(child);
            }
            child = next;
        }
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException
    {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String reply;
        try {
            Element req = builder.parse(new InputSource(new StringReader(body))).getDocumentElement();
            Element device = find(devices, "Device", "deviceId", req.getAttribute("deviceId"));
            if (device == null) {
                status = 404;
                reply = "unknown device";
            }
            else {
                reply = answer(device, req);
            }
        }
        catch (SAXException e) {
            status = 400;
            reply = "not XML";
        }
        System.out.println(body + " -> " + status + " " + reply);
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /**
     * Works the request on the device's record of the same name, and writes the reply.
     */
    private static String answer(Element device, Element req)
    {
        String name = req.getTagName();
        Element record = find(device, name, null, null);
        Element media = find(device, "Media", null, null);
        Document doc = builder.newDocument();
        Element resp = doc.createElement("response");
        resp.setAttribute("code", "success");
        doc.appendChild(resp);
        Element out = doc.createElement(name);

        if ("get".equals(req.getAttribute("operation"))) {
            if (name.equals("MediaKeys")) {
                Element m = find(media, "Media", "AvatarId", req.getAttribute("avatarId"));
                for (String attr : new String[] {"Key", "Duration", "Size"}) {
                    if (m != null && m.hasAttribute(attr)) {
                        out.setAttribute(attr, m.getAttribute(attr));
                    }
                }
            }
            else if (name.equals("Media") && req.hasAttribute("avatarIdsWithUpdateTime")) {
                for (String item : req.getAttribute("avatarIdsWithUpdateTime").split(",")) {
                    String[] idTime = item.split(":", 2);
                    Element m = find(media, "Media", "AvatarId", idTime[0]);
                    if (m != null && !(idTime.length == 2 && idTime[1].equals(m.getAttribute("UpdateTime")))) {
                        out.appendChild(doc.importNode(m, true));
                    }
                }
            }
            else if (record != null) {
                out = (Element)doc.importNode(record, true);
            }
        }
        else if (name.equals("MediaStatus")) {
            Element m = find(media, "Media", "AvatarId", req.getAttribute("avatarId"));
            if (m != null) {
                m.setAttribute("Status", req.getAttribute("Status"));
            }
        }
        else if (name.equals("MediaOperation")) {
            if (record != null) {
                List<String> left = new ArrayList<String>(Arrays.asList(record.getAttribute("DeletedMedia").split(",")));
                left.removeAll(Arrays.asList(req.getAttribute("ConfDeletion").split(",")));
                record.setAttribute("DeletedMedia", String.join(",", left));
            }
        }
        else {
            if (record == null) {
                record = (Element)device.appendChild(device.getOwnerDocument().createElement(name));
            }
            for (int i = 0; i < req.getAttributes().getLength(); i++) {
                Node attr = req.getAttributes().item(i);
                if (!attr.getNodeName().equals("deviceId") && !attr.getNodeName().equals("operation")) {
                    record.setAttribute(attr.getNodeName(), attr.getNodeValue());
                }
            }
        }
        resp.appendChild(out);
        StringWriter text = new StringWriter();
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(text));
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return text.toString();
    }

    /**
     * The first child element of parent named tag whose attribute attr is value (any, where attr
     * is null), or null.
     */
    private static Element find(Element parent, String tag, String attr, String value)
    {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals(tag) && (attr == null || value.equals(((Element)n).getAttribute(attr)))) {
                return (Element)n;
            }
        }
        return null;
    }
}
