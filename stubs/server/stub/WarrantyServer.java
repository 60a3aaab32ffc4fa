/*
 * Stand-in for the e-card warranty SOAP 1.1 service on https://service.example:8000 (not part of the app):
 * /WarrantyService/Customer/ImeiList.asmx, operation UploadWarranty (SOAPAction http://tempuri.org/UploadWarranty).
 * It checks the CredentialSoapHeader (UserName/UserPassword as the app sends them), keeps the first
 * registration of each IMEI (JVM-wide), and answers UploadWarrantyResult "T" for a new IMEI, or "F" with the
 * stored OriginalDate for one it already holds. A bad request gets a SOAP fault.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class WarrantyServer {
    public static final String HOST = "service.example";
    public static final int PORT = 8000;
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NS = "http://tempuri.org/";
    private static final String USER = "YOUR_SOAP_USER";
    private static final String PASSWORD = "YOUR_SOAP_PASSWORD";

    /** IMEI -> {user, effect date, model} of its first registration; kept for the whole JVM. */
    @SuppressWarnings("unchecked")
    private static final Map<String, String[]> CARDS =
            (Map<String, String[]>) System.getProperties().computeIfAbsent("stub.warranty.cards", k -> new ConcurrentHashMap<>());

    private WarrantyServer() {
    }

    public static void start() throws IOException {
        Stubs.route(PORT, HOST, "/WarrantyService/Customer/ImeiList.asmx", WarrantyServer::handle);
    }

    /** Stops the service (its port then refuses connections) until start() is called again. */
    @SuppressWarnings("unchecked")
    public static void stop() {
        Map<Integer, HttpServer> servers = (Map<Integer, HttpServer>) System.getProperties().get("stub.servers");
        Map<Integer, ?> routes = (Map<Integer, ?>) System.getProperties().get("stub.routes");
        synchronized (routes) {
            HttpServer server = servers.remove(PORT);
            if (server != null) {
                server.stop(0);
            }
            routes.remove(PORT);
        }
    }

    /** The registration the service holds for an IMEI: {user, effect date, model}, or null. */
    public static String[] card(String imei) {
        return CARDS.get(imei);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        if (!"POST".equals(exchange.getRequestMethod()) || !(NS + "UploadWarranty").equals(action)) {
            fault(exchange, "Unknown SOAPAction " + action);
            return;
        }
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(Stubs.body(exchange)));
        } catch (Exception e) {
            fault(exchange, "Bad SOAP request: " + e);
            return;
        }
        Element header = first(doc.getDocumentElement(), ENV, "Header");
        Element credential = header == null ? null : first(header, NS, "CredentialSoapHeader");
        if (credential == null || !USER.equals(text(credential, "UserName"))
                || !PASSWORD.equals(text(credential, "UserPassword"))) {
            fault(exchange, "Invalid credentials");
            return;
        }
        Element body = first(doc.getDocumentElement(), ENV, "Body");
        Element call = body == null ? null : first(body, NS, "UploadWarranty");
        String imei = call == null ? null : text(call, "strIMEI");
        if (imei == null || imei.isEmpty()) {
            fault(exchange, "strIMEI is required");
            return;
        }
        String[] card = {text(call, "strUser"), text(call, "datEffecttime"), text(call, "strModel")};
        String[] held = CARDS.putIfAbsent(imei, card);
        StringBuilder result = new StringBuilder();
        if (held == null) {
            result.append("<UploadWarrantyResult>T</UploadWarrantyResult>");
        } else {
            result.append("<UploadWarrantyResult>F</UploadWarrantyResult><OriginalDate>")
                    .append(held[1]).append("</OriginalDate>");
        }
        send(exchange, 200, "<UploadWarrantyResponse xmlns=\"" + NS + "\">" + result + "</UploadWarrantyResponse>");
    }

    private static Element first(Element parent, String ns, String name) {
        NodeList list = parent.getElementsByTagNameNS(ns, name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    /** Text of the named child element in the service namespace (.NET style) or in none. */
    private static String text(Element parent, String name) {
        Element e = first(parent, NS, name);
        if (e == null) {
            e = first(parent, null, name);
        }
        return e == null ? null : e.getTextContent();
    }

    private static void fault(HttpExchange exchange, String message) throws IOException {
        send(exchange, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + message
                .replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soap:Fault>");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        Stubs.send(exchange, status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>");
    }
}
