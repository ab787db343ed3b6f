package za.co.calratro.cmdq_automation_testing_core.service.httpclient;

import java.util.Set;

import lombok.Data;

import org.springframework.http.ResponseEntity;
import org.springframework.web.reactive.function.client.WebClient;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.model.RestRequestMessageContext;

/**
 * A model object that stores web service rest calls request and response details
 */
@Data
@LazyTestComponent
public class RestMessageContext {
    private RestRequestMessageContext restRequestMessageContext;
    private ResponseEntity<String> responseEntity;
    private WebClient.ResponseSpec response;
    private String stringifiedResponse;
    private Long callTime;

    /**
     * The first call blocks, which sends the request and sets the response entity; later calls
     * return the cached text, also for a response without a body. Error statuses are turned into
     * an Exception carrying the error body.
     */
    public String getResponseBodyAsString() {
        if (responseEntity == null) {
            try {
                // Any 4xx or 5xx code is an error, also one that HttpStatus does not name, e.g. 599.
                responseEntity = response.onStatus(statusCode -> statusCode.isError(),
                                response -> response.toEntity(String.class).map(error -> {
                                    // Set before failing, so the status code and headers of an
                                    // error response stay available.
                                    responseEntity = error;
                                    return new Exception(error.getBody());
                                })).toEntity(String.class)
                        .block();
                stringifiedResponse = responseEntity.getBody();
            } catch (Exception e) {
                // block() wraps the checked Exception, so the message starts with
                // "java.lang.Exception: ". Stripping that prefix leaves the error body.
                stringifiedResponse = e.getMessage().replace("java.lang.Exception: ", "");
            }
        }
        return stringifiedResponse;

    }

    /**
     * Not cached: each call subscribes anew, which sends the request again, and this bypasses
     * stringifiedResponse.
     */
    public <T> Object getResponseBodyAsString(Class<T> classType) {
        return response
                .bodyToMono(classType)
                .block();
    }

    public int getResponseStatusCode() {
        // Run first so responseEntity is populated, including for error responses.
        getResponseBodyAsString();
        return responseEntity.getStatusCode().value();
    }

    public Set getResponseHeaders() {
        getResponseBodyAsString();
        return responseEntity.getHeaders().entrySet();
    }
}
