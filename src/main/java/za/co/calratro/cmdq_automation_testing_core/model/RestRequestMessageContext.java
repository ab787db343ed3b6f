package za.co.calratro.cmdq_automation_testing_core.model;

import java.util.Map;

import lombok.Data;

/**
 * The request side of a REST call: where it goes, what it sends and how it authenticates.
 */
@Data
public class RestRequestMessageContext {
    private String baseUrl;
    private String contextPath;
    private Object body;
    private HttpMethodType httpMethodType;
    private Map<String, String> headers;
    private Map<String, String> formParam;
    private RestAssuredBasicAuth basicAuth;
    private String accessToken;
}
