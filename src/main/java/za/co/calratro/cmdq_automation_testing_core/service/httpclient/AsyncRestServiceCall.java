package za.co.calratro.cmdq_automation_testing_core.service.httpclient;

import static io.restassured.RestAssured.given;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.netty.handler.logging.LogLevel;
import io.restassured.builder.RequestSpecBuilder;
import io.restassured.http.ContentType;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.reactive.ClientHttpConnector;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.scheduling.annotation.Async;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.ExchangeStrategies;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.netty.http.client.HttpClient;
import reactor.netty.transport.logging.AdvancedByteBufFormat;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyService;
import za.co.calratro.cmdq_automation_testing_core.model.RestAssuredBasicAuth;

/**
 * A service class that makes rest web service calls using WebClient and RestAssured
 *
 */
@LazyService
public class AsyncRestServiceCall {
    private static final Logger log = LoggerFactory.getLogger(AsyncRestServiceCall.class);
    private long callTime;

    /**
     * Executes a rest web service call with the method defined in the context object
     *
     * @param restMessageContext store the request and response data of the web service call.
     * @return restMessageContext with request digested and response attached
     */
    public RestMessageContext callRestService(RestMessageContext restMessageContext) {
        // A new WebClient, with its own connector, is built for every call.
        WebClient webClient = setUpWebClient(restMessageContext);
        //Set custom headers if any
        MultiValueMap<String, String> headersMap = new HttpHeaders();
        // setAll keeps one value per header name. The lambdas below add these to the request
        // headers.
        headersMap.setAll(restMessageContext.getRestRequestMessageContext().getHeaders());

        // Only GET, POST, DELETE and UPDATE set a response, and UPDATE is sent as HTTP PUT.
        // retrieve() is lazy, so nothing goes over the wire until the stored ResponseSpec is
        // consumed, e.g. by getResponseBodyAsString.
        switch (restMessageContext.getRestRequestMessageContext().getHttpMethodType()) {
            case GET -> {
                restMessageContext.setResponse(
                        webClient.get()
                                .uri(restMessageContext.getRestRequestMessageContext().getContextPath())
                                .headers(httpHeaders -> httpHeaders.addAll(headersMap))
                                .retrieve()
                );
            }
            case POST -> {
                // POST sends the body's toString() as raw bytes. The UPDATE branch passes the body
                // object to the codecs instead.
                restMessageContext.setResponse(
                        webClient.post()
                                .uri(restMessageContext.getRestRequestMessageContext().getContextPath())
                                .headers(httpHeaders -> httpHeaders.addAll(headersMap))
                                .accept(MediaType.ALL)
                                .bodyValue(restMessageContext.getRestRequestMessageContext().getBody().toString().getBytes())
                                .retrieve()
                );

            }
            case DELETE -> {
                restMessageContext.setResponse(
                        webClient.delete()
                                .uri(restMessageContext.getRestRequestMessageContext().getContextPath())
                                .headers(httpHeaders -> httpHeaders.addAll(headersMap))
                                .retrieve()
                );
            }
            case UPDATE -> {
                restMessageContext.setResponse(
                        webClient.put()
                                .uri(restMessageContext.getRestRequestMessageContext().getContextPath())
                                .headers(httpHeaders -> httpHeaders.addAll(headersMap))
                                .accept(MediaType.ALL)
                                .bodyValue(restMessageContext.getRestRequestMessageContext().getBody())
                                .retrieve()
                );
            }
        }
        return restMessageContext;
    }

    /**
     * Sets up the WebClient object
     *
     * @param restMessageContext store the request and response data of the web service call.
     * @return the configured WebClient object
     */
    private WebClient setUpWebClient(RestMessageContext restMessageContext) {

        // Wiretap logs full request and response traffic as text at DEBUG, under this class's
        // canonical name.
        HttpClient httpClient = HttpClient.create()
                .wiretap(
                        this.getClass().getCanonicalName(),
                        LogLevel.DEBUG,
                        AdvancedByteBufFormat.TEXTUAL);

        ClientHttpConnector conn = new ReactorClientHttpConnector(httpClient);

        // Responses larger than 300000 bytes (about 293 KiB) cannot be buffered in memory and fail
        // when the body is read.
        return WebClient.builder()
                .codecs(c -> c.defaultCodecs().enableLoggingRequestDetails(true))
                .exchangeStrategies(ExchangeStrategies.builder().codecs(c -> c.defaultCodecs().maxInMemorySize(300000)).build())
                .clientConnector(conn)
                .baseUrl(restMessageContext.getRestRequestMessageContext().getBaseUrl())
                .build();
    }


    /**
     * Executes a rest web service call with the method defined in the context object
     *
     * @param restMessageContext store the request and response data of the web service call.
     */
    @Async
    public CompletableFuture<Response> callRestServiceAsync(RestMessageContext restMessageContext) {
        // @Async applies only when this is called through the Spring proxy, which then runs it on
        // Spring's task executor and hands back a future of its result.
        RequestSpecification reqSpec = new RequestSpecBuilder()
                .setBaseUri(restMessageContext.getRestRequestMessageContext().getBaseUrl())
                .setBody(restMessageContext.getRestRequestMessageContext().getBody())
                .addHeaders(restMessageContext.getRestRequestMessageContext().getHeaders())
                .build();
        switch (restMessageContext.getRestRequestMessageContext().getHttpMethodType()) {
            case GET -> {

                return CompletableFuture.completedFuture(given()
                        .spec(reqSpec)
                        .when()
                        .get(restMessageContext.getRestRequestMessageContext().getContextPath()));

            }
            case POST -> {

                return CompletableFuture.completedFuture(given()
                        .spec(reqSpec)
                        .when()
                        .post(restMessageContext.getRestRequestMessageContext().getContextPath()));

            }
            case DELETE -> {
                return CompletableFuture.completedFuture(given()
                        .spec(reqSpec)
                        .when()
                        .delete(restMessageContext.getRestRequestMessageContext().getContextPath()));
            }
            case UPDATE -> {
                return CompletableFuture.completedFuture(given()
                        .spec(reqSpec)
                        .when()
                        .put(restMessageContext.getRestRequestMessageContext().getContextPath()));

            }
        }

        // Method types outside the four cases give a future completed with null.
        return CompletableFuture.completedFuture(null);
    }


    /**
     * Executes a rest web service call with an access token as the Auth header
     *
     * @param restMessageContext the request and response data of the web service call.
     * @return the configured rest assured response object, this is needed for rest assured keywords
     */
    public Response callRestServiceWithAccessToken(RestMessageContext restMessageContext) {
        // Every branch sends the access token as an OAuth2 bearer header, beside the spec's headers.
        RequestSpecification reqSpec = new RequestSpecBuilder()
                .setBaseUri(restMessageContext.getRestRequestMessageContext().getBaseUrl())
                .setBody(restMessageContext.getRestRequestMessageContext().getBody())
                .addHeaders(restMessageContext.getRestRequestMessageContext().getHeaders())
                .build();
        switch (restMessageContext.getRestRequestMessageContext().getHttpMethodType()) {
            case GET -> {

                return given()
                        .spec(reqSpec)
                        .auth().oauth2(restMessageContext.getRestRequestMessageContext().getAccessToken())
                        .when()
                        .get(restMessageContext.getRestRequestMessageContext().getContextPath());

            }
            case POST -> {

                // The spec goes first: applied after the token, it would drop the bearer header.
                return given()
                        .spec(reqSpec)
                        .auth().oauth2(restMessageContext.getRestRequestMessageContext().getAccessToken())
                        .when()
                        .post(restMessageContext.getRestRequestMessageContext().getContextPath());

            }
            case DELETE -> {
                return given()
                        .spec(reqSpec)
                        .auth().oauth2(restMessageContext.getRestRequestMessageContext().getAccessToken())
                        .when()
                        .delete(restMessageContext.getRestRequestMessageContext().getContextPath());
            }
            case UPDATE -> {
                return given()
                        .spec(reqSpec)
                        .auth().oauth2(restMessageContext.getRestRequestMessageContext().getAccessToken())
                        .when()
                        .put(restMessageContext.getRestRequestMessageContext().getContextPath());

            }
        }

        // Reached only for method types outside the four cases.
        return null;
    }

    /**
     * Gets an access token when authentication is done.
     *
     * @param restMessageContext store the request and response data of the web service call.
     * @return restMessageContext stores the access token in restMessageContext.requestMessageContext
     */

    public RestMessageContext getAuthTokenWithFormParams(RestMessageContext restMessageContext) {
        // Posts the form params as application/x-www-form-urlencoded. The access token is then
        // read from the JSON response.
        WebClient webClient = setUpWebClient(restMessageContext);
        //Set custom headers if any
        MultiValueMap<String, String> headersMap = new HttpHeaders();
        headersMap.setAll(restMessageContext.getRestRequestMessageContext().getHeaders());
        //Set form param if any
        MultiValueMap<String, String> formDataMap = new HttpHeaders();
        formDataMap.setAll(restMessageContext.getRestRequestMessageContext().getFormParam());
        //Set basic auth if any
        RestAssuredBasicAuth basicAuth = restMessageContext.getRestRequestMessageContext().getBasicAuth();
        if (basicAuth != null) {
            headersMap.set(HttpHeaders.AUTHORIZATION, "Basic " + HttpHeaders.encodeBasicAuth(basicAuth.getUsername(), basicAuth.getPassword(), null));
        }

        // The request is only sent when the body is read below. An error status yields the error
        // body text, which is then handed to Gson.
        restMessageContext.setResponse(
                webClient.post()
                        .uri(restMessageContext.getRestRequestMessageContext().getContextPath())
                        .headers(httpHeaders -> httpHeaders.addAll(headersMap))
                        .accept(MediaType.APPLICATION_JSON)
                        .body(BodyInserters.fromFormData(formDataMap))
                        .retrieve()
        );

        // Parse the JSON response with Gson
        JsonObject responseBody = new Gson().fromJson(restMessageContext.getResponseBodyAsString(), JsonObject.class);
        // Access the specific value from the JSON
        String accessToken = responseBody.get("access_token").toString();
        // JsonElement.toString() returns the JSON form, so a string token comes back quoted, e.g.
        // "abc" with quotes. Removing every double quote leaves abc.
        restMessageContext.getRestRequestMessageContext().setAccessToken(accessToken.replace("\"", ""));
        return restMessageContext;
    }


    /**
     * This the method used when calling e.g a post request to get an auth token
     *
     * @param restMessageContext The model object that contains request and response data of the web service being called
     * @return a response object
     */
    public Response getAuthToken(RestMessageContext restMessageContext) {
        // Content type is forced to JSON, whatever the headers say.
        RequestSpecification reqSpec = new RequestSpecBuilder()
                .setBaseUri(restMessageContext.getRestRequestMessageContext().getBaseUrl())
                .setBody(restMessageContext.getRestRequestMessageContext().getBody())
                .addHeaders(restMessageContext.getRestRequestMessageContext().getHeaders())
                .setContentType(ContentType.JSON)
                .build();
        // Only POST is supported; any other method type returns null without sending anything.
        switch (restMessageContext.getRestRequestMessageContext().getHttpMethodType()) {
            case POST -> {
                // Preemptive basic auth sends the Authorization header on the first request
                // instead of waiting for a 401 challenge.
                return given()
                        .auth()
                        .preemptive()
                        .basic(restMessageContext.getRestRequestMessageContext().getBasicAuth().getUsername(),
                                restMessageContext.getRestRequestMessageContext().getBasicAuth().getPassword())
                        .spec(reqSpec)
                        .when()
                        .post(restMessageContext.getRestRequestMessageContext().getContextPath());
            }
            default -> {
                return null;
            }
        }
    }


}
