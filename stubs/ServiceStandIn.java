/*
 * Stand-in for the REST and SOAP services of a system under test, which cannot be reached from
 * here. It serves, on 127.0.0.1 only, what the library's REST, token, RestAssured and SOAP clients
 * call, and computes every answer from the request:
 *
 *   /api/customers[/{id}]  GET, POST, PUT, DELETE of JSON customers kept in memory
 *   /oauth/token           POST form params (client_id, client_secret) -> {"access_token": ...}
 *   /auth/token            POST with Basic auth -> {"access_token": ...}
 *   /api/payments          POST that needs "Authorization: Bearer <a token issued here>"
 *   /soap/customers        SOAP 1.1 CreateCustomer, SOAPAction "urn:customers:CreateCustomer"
 *
 * An Accept header that admits neither every type nor an answer's content type gets 406, as servers that
 * honour Accept do.
 *
 * Run: java stubs/ServiceStandIn.java PORT [CLIENT_ID:CLIENT_SECRET ...]
 * The clients named on the command line are the only known credentials (default qa-client:qa-secret).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServiceStandIn {

    static final Map<String, String> CLIENTS = new HashMap<>();
    static final Set<String> ISSUED_TOKENS = ConcurrentHashMap.newKeySet();
    static final Map<Integer, String> CUSTOMERS = new ConcurrentHashMap<>();
    static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String CUSTOMERS_NS = "urn:customers";

    public static void main(String[] args) throws IOException {
        for (int i = 1; i < args.length; i++) {
            String[] client = args[i].split(":", 2);
            CLIENTS.put(client[0], client[1]);
        }
        if (CLIENTS.isEmpty()) {
            CLIENTS.put("qa-client", "qa-secret");
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/customers", exchange -> handle(exchange, ServiceStandIn::customers));
        server.createContext("/oauth/token", exchange -> handle(exchange, ServiceStandIn::formToken));
        server.createContext("/auth/token", exchange -> handle(exchange, ServiceStandIn::basicToken));
        server.createContext("/api/payments", exchange -> handle(exchange, ServiceStandIn::payments));
        server.createContext("/soap/customers", exchange -> handle(exchange, ServiceStandIn::soap));
        server.start();
        System.out.println("ServiceStandIn listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    record Answer(int status, String contentType, String body) {
        static Answer json(int status, String body) {
            return new Answer(status, "application/json", body);
        }
    }

    interface Handler {
        Answer answer(HttpExchange exchange, String body) throws Exception;
    }

    static void handle(HttpExchange exchange, Handler handler) throws IOException {
        Answer answer;
        try {
            answer = handler.answer(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            answer = Answer.json(400, error(String.valueOf(e.getMessage())));
        }
        String accept = exchange.getRequestHeaders().getFirst("Accept");
        if (accept != null && !answer.body().isEmpty() && !accept.contains("*/*") && !accept.contains(answer.contentType())) {
            answer = Answer.json(406, error("no answer as " + accept));
        }
        byte[] bytes = answer.body().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("X-Stand-In", "ServiceStandIn " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        if (!answer.body().isEmpty()) {
            exchange.getResponseHeaders().set("Content-Type", answer.contentType());
        }
        exchange.sendResponseHeaders(answer.status(), answer.body().isEmpty() ? -1 : bytes.length);
        if (!answer.body().isEmpty()) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    static String error(String message) {
        return "{\"error\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    static String withId(int id, String json) {
        String object = json.trim();
        if (!object.startsWith("{") || !object.endsWith("}")) {
            throw new IllegalArgumentException("a customer is a JSON object");
        }
        String fields = object.substring(1, object.length() - 1).replaceAll("\"id\"\\s*:\\s*[^,}]*,?", "").trim();
        return "{\"id\":" + id + (fields.isEmpty() ? "" : "," + fields) + "}";
    }

    static Answer customers(HttpExchange exchange, String body) {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Integer id = path.length > 3 ? Integer.valueOf(path[3]) : null;
        String method = exchange.getRequestMethod();
        if (id == null) {
            return switch (method) {
                case "POST" -> {
                    int newId = NEXT_ID.getAndIncrement();
                    CUSTOMERS.put(newId, withId(newId, body));
                    yield Answer.json(201, CUSTOMERS.get(newId));
                }
                case "GET" -> Answer.json(200, "[" + String.join(",", CUSTOMERS.values()) + "]");
                default -> Answer.json(405, error(method + " is not allowed on /api/customers"));
            };
        }
        if (!CUSTOMERS.containsKey(id)) {
            return Answer.json(404, error("customer " + id + " not found"));
        }
        return switch (method) {
            case "GET" -> Answer.json(200, CUSTOMERS.get(id));
            case "PUT" -> {
                CUSTOMERS.put(id, withId(id, body));
                yield Answer.json(200, CUSTOMERS.get(id));
            }
            case "DELETE" -> {
                CUSTOMERS.remove(id);
                yield Answer.json(204, "");
            }
            default -> Answer.json(405, error(method + " is not allowed on a customer"));
        };
    }

    static Answer issueToken(String clientId, String clientSecret) {
        if (clientId == null || !clientSecret.equals(CLIENTS.get(clientId))) {
            return Answer.json(401, error("invalid_client"));
        }
        String token = UUID.randomUUID().toString();
        ISSUED_TOKENS.add(token);
        return Answer.json(200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"client_id\":\"" + clientId + "\"}");
    }

    static Answer formToken(HttpExchange exchange, String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        if (!"client_credentials".equals(form.get("grant_type"))) {
            return Answer.json(400, error("unsupported_grant_type"));
        }
        return issueToken(form.get("client_id"), String.valueOf(form.get("client_secret")));
    }

    static Answer basicToken(HttpExchange exchange, String body) {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!authorization.startsWith("Basic ")) {
            return Answer.json(401, error("basic authentication required"));
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return issueToken(credentials[0], credentials.length > 1 ? credentials[1] : "");
    }

    static Answer payments(HttpExchange exchange, String body) {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!authorization.startsWith("Bearer ") || !ISSUED_TOKENS.contains(authorization.substring(7))) {
            return Answer.json(401, error("a bearer token issued by /oauth/token or /auth/token is required"));
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            return Answer.json(405, error(exchange.getRequestMethod() + " is not allowed on /api/payments"));
        }
        return Answer.json(201, withId(NEXT_ID.getAndIncrement(), body).replaceFirst("\\}$", ",\"status\":\"ACCEPTED\"}"));
    }

    static String text(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element && localName.equals(element.getLocalName())) {
                return element.getTextContent().trim();
            }
        }
        return "";
    }

    static Answer soapFault(String faultCode, String message) {
        return new Answer(500, "text/xml; charset=utf-8", "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:" + faultCode + "</faultcode><faultstring>" + message + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>");
    }

    static Answer soap(HttpExchange exchange, String body) throws Exception {
        String soapAction = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        if (!soapAction.equals("urn:customers:CreateCustomer")) {
            return soapFault("Client", "Unknown SOAPAction " + soapAction);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Element soapBody = (Element) envelope.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
        Element request = null;
        for (Node node = soapBody == null ? null : soapBody.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element) {
                request = element;
                break;
            }
        }
        if (request == null || !"CreateCustomerRequest".equals(request.getLocalName())) {
            return soapFault("Client", "CreateCustomerRequest expected");
        }
        String name = text(request, "name");
        String city = text(request, "city");
        if (name.isEmpty()) {
            return soapFault("Client", "name is required");
        }
        int id = NEXT_ID.getAndIncrement();
        CUSTOMERS.put(id, "{\"id\":" + id + ",\"name\":\"" + name + "\",\"city\":\"" + city + "\"}");
        return new Answer(200, "text/xml; charset=utf-8", "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
                + "<CreateCustomerResponse xmlns=\"" + CUSTOMERS_NS + "\"><customerId>" + id + "</customerId><name>" + name
                + "</name><city>" + city + "</city><status>CREATED</status></CreateCustomerResponse></soap:Body></soap:Envelope>");
    }
}
