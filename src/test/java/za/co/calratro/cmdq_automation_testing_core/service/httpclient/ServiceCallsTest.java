/*
 * Runs the library's HTTP clients end to end against a local service that is started once for the
 * class. WebServiceClient makes plain REST calls and token requests with form params, and
 * AsyncRestServiceCall makes RestAssured calls with basic auth or bearer tokens.
 * AsyncWebServiceCall sends SOAP calls whose envelopes the shared SoapMessageContext bean records.
 * The last test feeds the messages of one REST call and one SOAP call into AssertionTestContext
 * and Verifier, and expects request and response fields to match by name.
 */
package za.co.calratro.cmdq_automation_testing_core.service.httpclient;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import io.restassured.RestAssured;
import io.restassured.response.Response;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.ws.soap.client.SoapFaultClientException;

import za.co.calratro.cmdq_automation_testing_core.LibraryTestApplication;
import za.co.calratro.cmdq_automation_testing_core.StandIn;
import za.co.calratro.cmdq_automation_testing_core.model.HttpMethodType;
import za.co.calratro.cmdq_automation_testing_core.model.RestAssuredBasicAuth;
import za.co.calratro.cmdq_automation_testing_core.model.RestRequestMessageContext;
import za.co.calratro.cmdq_automation_testing_core.model.SoapMessageContext;
import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.model.context.RestApiTestContext;
import za.co.calratro.cmdq_automation_testing_core.model.context.SoapWebServiceTestContext;
import za.co.calratro.cmdq_automation_testing_core.service.Diff;
import za.co.calratro.cmdq_automation_testing_core.service.Verifier;
import za.co.calratro.cmdq_automation_testing_core.service.WebServiceClient;

/**
 * REST, token, RestAssured and SOAP calls against the service stand-in (stubs/ServiceStandIn.java),
 * and assertions filled from their REST and SOAP messages.
 */
@SpringBootTest(classes = LibraryTestApplication.class)
class ServiceCallsTest {

    /**
     * Sent as the headers of every call() request and every request() context, so the service
     * reads each body as JSON.
     */
    static final Map<String, String> JSON = Map.of("Content-Type", "application/json");
    /**
     * A JSON body with name and city; the service answers with the same fields plus a generated
     * id, which restCallsForEachMethod extracts and compares against.
     */
    static final String CUSTOMER = "{\"name\":\"Thandi Nkosi\",\"city\":\"Durban\"}";
    /**
     * The payload in the customers namespace; tests vary it by replacing the city or by blanking
     * the name to provoke a fault.
     */
    static final String SOAP_REQUEST = "<CreateCustomerRequest xmlns=\"urn:customers\"><name>Thandi Nkosi</name><city>Durban</city></CreateCustomerRequest>";
    /**
     * The SOAPAction value passed with every SOAP call in this class.
     */
    static final String SOAP_ACTION = "urn:customers:CreateCustomer";
    static StandIn service;

    @Autowired
    private WebServiceClient webServiceClient;
    @Autowired
    private AsyncRestServiceCall asyncRestServiceCall;
    @Autowired
    private AsyncWebServiceCall asyncWebServiceCall;
    /**
     * The bean that the SOAP client fills on each call; tests read it right after the call whose
     * request and response envelopes they need.
     */
    @Autowired
    private SoapMessageContext recordedSoapMessages;
    /**
     * Used to look up Verifier and the test-context beans at the point each test needs them.
     */
    @Autowired
    private ApplicationContext context;

    @BeforeAll
    static void startService() throws Exception {
        // The second argument is the user:password pair the service accepts; it matches the
        // basic-auth credentials that request() and the token tests send.
        service = StandIn.start("ServiceStandIn.java", "qa-client:qa-secret");
    }

    @AfterAll
    static void stopService() {
        service.close();
    }

    /**
     * A plain REST call through WebServiceClient; the returned context holds the status, headers
     * and body as text.
     */
    RestMessageContext call(HttpMethodType method, String path, Object body) {
        return webServiceClient.callRestWebService(service.url(), path, method, body, JSON);
    }

    /**
     * Builds a RestMessageContext with only its request half filled, for AsyncRestServiceCall.
     * Every request carries the accepted basic-auth pair, and accessToken may be null where the
     * call needs none.
     */
    static RestMessageContext request(HttpMethodType method, String path, Object body, String accessToken) {
        RestMessageContext restMessageContext = new RestMessageContext();
        // The request context has to exist before the setters below, since each of them goes
        // through getRestRequestMessageContext().
        restMessageContext.setRestRequestMessageContext(new RestRequestMessageContext());
        restMessageContext.getRestRequestMessageContext().setBaseUrl(service.url());
        restMessageContext.getRestRequestMessageContext().setContextPath(path);
        restMessageContext.getRestRequestMessageContext().setHttpMethodType(method);
        restMessageContext.getRestRequestMessageContext().setBody(body);
        restMessageContext.getRestRequestMessageContext().setHeaders(JSON);
        restMessageContext.getRestRequestMessageContext().setAccessToken(accessToken);
        restMessageContext.getRestRequestMessageContext().setBasicAuth(new RestAssuredBasicAuth("qa-client", "qa-secret"));
        return restMessageContext;
    }

    @Test
    void restCallsForEachMethod() {
        RestMessageContext created = call(HttpMethodType.POST, "/api/customers", CUSTOMER);
        assertThat(created.getResponseStatusCode()).isEqualTo(201);
        // Pulls the numeric id out of a body such as {"id":7,"name":...}: replaceAll keeps group 1
        // and gives "7". If the body does not start that way, it comes back unchanged and the
        // equality check below fails.
        String id = created.getResponseBodyAsString().replaceAll("^\\{\"id\":(\\d+),.*", "$1");
        assertThat(created.getResponseBodyAsString()).isEqualTo("{\"id\":" + id + ",\"name\":\"Thandi Nkosi\",\"city\":\"Durban\"}");
        // Checked on the header map's text form, ignoring case, so it holds whatever case the
        // header name arrives in.
        assertThat(created.getResponseHeaders().toString()).containsIgnoringCase("X-Stand-In=[ServiceStandIn POST /api/customers]");

        // UPDATE goes out as PUT; the GET that follows confirms that the city changed.
        RestMessageContext updated = call(HttpMethodType.UPDATE, "/api/customers/" + id, "{\"name\":\"Thandi Nkosi\",\"city\":\"Pretoria\"}");
        assertThat(updated.getResponseStatusCode()).isEqualTo(200);
        RestMessageContext read = call(HttpMethodType.GET, "/api/customers/" + id, "");
        assertThat(read.getResponseBodyAsString()).contains("\"city\":\"Pretoria\"");

        // DELETE answers 204 with no content, and the client then reports the body as null rather
        // than as an empty string.
        RestMessageContext deleted = call(HttpMethodType.DELETE, "/api/customers/" + id, "");
        assertThat(deleted.getResponseStatusCode()).isEqualTo(204);
        assertThat(deleted.getResponseBodyAsString()).isNull();
        assertThat(deleted.getResponseStatusCode()).isEqualTo(204);
        // Reading the deleted id now yields 404, with an error JSON that names that id.
        RestMessageContext missing = call(HttpMethodType.GET, "/api/customers/" + id, "");
        assertThat(missing.getResponseBodyAsString()).isEqualTo("{\"error\":\"customer " + id + " not found\"}");
        assertThat(missing.getResponseStatusCode()).isEqualTo(404);
    }

    @Test
    void accessTokenByFormParams() {
        // The first request puts basic auth on /auth/token; the second puts client id and secret
        // into the form on /oauth/token.
        RestMessageContext withBasicAuth = webServiceClient.getAccessTokenByFormParams(service.url(), "/auth/token",
                HttpMethodType.POST, Map.of(), Map.of("grant_type", "client_credentials"), new RestAssuredBasicAuth("qa-client", "qa-secret"));
        // A 36-character token of hex digits and hyphens, stored in the request context that the
        // client returns.
        assertThat(withBasicAuth.getRestRequestMessageContext().getAccessToken()).matches("[0-9a-f-]{36}");
        assertThat(withBasicAuth.getRestRequestMessageContext().getBasicAuth().getUsername()).isEqualTo("qa-client");

        // With an empty user and password, the returned context carries no basicAuth (null), as
        // checked below.
        RestMessageContext withoutBasicAuth = webServiceClient.getAccessTokenByFormParams(service.url(), "/oauth/token", HttpMethodType.POST,
                Map.of(), Map.of("grant_type", "client_credentials", "client_id", "qa-client", "client_secret", "qa-secret"), new RestAssuredBasicAuth("", ""));
        // Each request issues a fresh token, so the two differ.
        assertThat(withoutBasicAuth.getRestRequestMessageContext().getAccessToken()).matches("[0-9a-f-]{36}")
                .isNotEqualTo(withBasicAuth.getRestRequestMessageContext().getAccessToken());
        assertThat(withoutBasicAuth.getRestRequestMessageContext().getBasicAuth()).isNull();

        // A rejected secret does not come back as a status; this call throws NullPointerException
        // instead.
        assertThatThrownBy(() -> webServiceClient.getAccessTokenByFormParams(service.url(), "/oauth/token", HttpMethodType.POST,
                Map.of(), Map.of("grant_type", "client_credentials", "client_id", "qa-client", "client_secret", "wrong"),
                new RestAssuredBasicAuth("", ""))).isInstanceOf(NullPointerException.class);
    }

    @Test
    void restAssuredCallsWithBasicAuthAndBearerTokens() throws Exception {
        AtomicReference<Thread> sender = new AtomicReference<>();
        // RestAssured.filters changes global static state, and a filter left in place would run on
        // every later RestAssured call in the JVM; hence reset() in finally.
        RestAssured.filters((requestSpec, responseSpec, filterContext) -> {
            sender.set(Thread.currentThread());
            return filterContext.next(requestSpec, responseSpec);
        });
        Response created;
        try {
            // get() blocks until the future completes, so the filter has set sender before the
            // assertions read it.
            created = asyncRestServiceCall.callRestServiceAsync(request(HttpMethodType.POST, "/api/customers", CUSTOMER, null)).get();
        } finally {
            RestAssured.reset();
        }
        // A sender thread other than the test thread shows that callRestServiceAsync ran the
        // request elsewhere.
        assertThat(sender.get()).isNotNull().isNotEqualTo(Thread.currentThread());
        assertThat(created.statusCode()).isEqualTo(201);
        assertThat(created.jsonPath().getString("city")).isEqualTo("Durban");

        // An empty body with request()'s basic auth gives a 200 token response; access_token is
        // read from its JSON.
        Response token = asyncRestServiceCall.getAuthToken(request(HttpMethodType.POST, "/auth/token", "", null));
        assertThat(token.statusCode()).isEqualTo(200);
        String accessToken = token.jsonPath().getString("access_token");

        Response payment = asyncRestServiceCall.callRestServiceWithAccessToken(request(HttpMethodType.POST, "/api/payments", "{\"amount\":150}", accessToken));
        assertThat(payment.statusCode()).isEqualTo(201);
        assertThat(payment.jsonPath().getString("status")).isEqualTo("ACCEPTED");
        // The payments path answers GET with 405, so only POST is accepted there.
        assertThat(asyncRestServiceCall.callRestServiceWithAccessToken(request(HttpMethodType.GET, "/api/payments", "", accessToken)).statusCode())
                .isEqualTo(405);
        // A bearer token that the service never issued gets 401.
        assertThat(asyncRestServiceCall.callRestServiceWithAccessToken(request(HttpMethodType.POST, "/api/payments", "{}", "forged")).statusCode())
                .isEqualTo(401);

        // A token request with the password replaced; unlike the form-param case above, the 401
        // reaches the caller as a status and not as an exception.
        RestMessageContext wrongPassword = request(HttpMethodType.POST, "/auth/token", "", null);
        wrongPassword.getRestRequestMessageContext().setBasicAuth(new RestAssuredBasicAuth("qa-client", "wrong"));
        assertThat(asyncRestServiceCall.getAuthToken(wrongPassword).statusCode()).isEqualTo(401);
    }

    @Test
    void soapCallsAreRecordedByTheInterceptor() throws Exception {
        // Taken before the call so that getCallTime can be bounded; a call that took 120 ms must
        // report between 0 and 120.
        long before = System.currentTimeMillis();
        String response = asyncWebServiceCall.executeWebServiceCal(service.url() + "/soap/customers", SOAP_ACTION, SOAP_REQUEST, "defaultWebServiceClient");
        assertThat(asyncWebServiceCall.getCallTime()).isBetween(0L, System.currentTimeMillis() - before);
        assertThat(response).contains("<name>Thandi Nkosi</name>", "<status>CREATED</status>");
        assertThat(recordedSoapMessages.getRequestSoapMessageEnvelope()).contains("<city>Durban</city>");
        // The recorded response envelope and the returned string are the same text.
        assertThat(recordedSoapMessages.getResponseSoapMessageEnvelope()).isEqualTo(response);

        // A new context, not the shared bean, carries the url, action and envelope for the
        // overloads that take a context.
        SoapMessageContext messageContext = new SoapMessageContext();
        messageContext.setUrl(service.url() + "/soap/customers");
        messageContext.setSoapAction(SOAP_ACTION);
        messageContext.setRequestSoapMessageEnvelope(SOAP_REQUEST.replace("Durban", "Cape Town"));
        assertThat(asyncWebServiceCall.executeWebServiceCal(messageContext, "defaultWebServiceClient")).contains("<city>Cape Town</city>");
        // The async overload's future resolves to a context with the response envelope filled in.
        assertThat(asyncWebServiceCall.executeAsyncWebServiceCall(messageContext, "defaultWebServiceClient").get().getResponseSoapMessageEnvelope())
                .contains("<city>Cape Town</city>");

        // A blank name makes the service answer with a SOAP fault, and the client throws
        // SoapFaultClientException carrying the fault string as its message.
        assertThatThrownBy(() -> asyncWebServiceCall.executeWebServiceCal(service.url() + "/soap/customers", SOAP_ACTION,
                SOAP_REQUEST.replace("Thandi Nkosi", ""), "defaultWebServiceClient"))
                .isInstanceOf(SoapFaultClientException.class).hasMessage("name is required");
    }

    /**
     * Maps fields by same-names-mapping.csv, pairing the Test_Source_Field_Name column with
     * Control_Source_Field_Name, then runs a Verifier over the context. Callers set both sources
     * before calling it.
     */
    Diff verifyNames(AssertionTestContext assertionTestContext) throws Exception {
        assertionTestContext.setAssertionFieldMapping(Path.of("src/test/resources/demo/testdata/qa/same-names-mapping.csv"),
                "Test_Source_Field_Name", "Control_Source_Field_Name");
        Verifier verifier = context.getBean(Verifier.class);
        verifier.setAssertionTestContext(assertionTestContext);
        return verifier.verify();
    }

    @Test
    void requestsAndResponsesAreVerifiedAgainstEachOther() throws Exception {
        RestApiTestContext restTestContext = context.getBean(RestApiTestContext.class);
        // Stored under the key create, which the source setters below use to find this call's
        // messages.
        restTestContext.setRestMessageContextMap(Map.of("create", call(HttpMethodType.POST, "/api/customers", CUSTOMER)));
        AssertionTestContext restAssertion = AssertionTestContext.builder().resultsId("R1").fieldsToExclude(Set.of()).build();
        // The control side is the JSON request body and the test side is the JSON response; their
        // mapped fields hold the same values, so no difference is expected and two results are
        // expected.
        restAssertion.setControlJsonSource(restTestContext, "json_request", "create");
        restAssertion.setTestSourceJson(restTestContext, "json_response", "create");
        Diff restDiff = verifyNames(restAssertion);
        assertThat(restDiff.hasDifference()).isFalse();
        assertThat(restDiff.getAssertionResults()).hasSize(2);

        // This call refills recordedSoapMessages, which is then stored under create for the XML
        // sources.
        asyncWebServiceCall.executeWebServiceCal(service.url() + "/soap/customers", SOAP_ACTION, SOAP_REQUEST, "defaultWebServiceClient");
        SoapWebServiceTestContext soapTestContext = context.getBean(SoapWebServiceTestContext.class);
        soapTestContext.setSoapMessageContextMap(Map.of("create", recordedSoapMessages));
        AssertionTestContext soapAssertion = AssertionTestContext.builder().resultsId("R2").fieldsToExclude(Set.of()).build();
        soapAssertion.setControlSourceXml(soapTestContext, "xml_request", "create");
        soapAssertion.setTestSourceXml(soapTestContext, "xml_response", "create");
        Diff soapDiff = verifyNames(soapAssertion);
        assertThat(soapDiff.hasDifference()).isFalse();
        assertThat(soapDiff.getAssertionResults()).hasSize(2);

        // A json_response read from a SOAP context yields the raw SOAP response envelope, as the
        // next check shows.
        restAssertion.setTestSourceJson(soapTestContext, "json_response", "create");
        assertThat(restAssertion.getTestSourceJson()).isEqualTo(recordedSoapMessages.getResponseSoapMessageEnvelope());
    }
}
