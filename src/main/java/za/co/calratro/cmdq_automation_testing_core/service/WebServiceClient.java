/*
 * Builds RestRequestMessageContext requests from plain arguments and passes them, wrapped in a
 * RestMessageContext, to an AsyncRestServiceCall, either as an ordinary REST call or as a
 * form-parameter token request. The public methods that take arguments assemble the request
 * through the private builders. They then delegate to the overloads that take a ready
 * RestMessageContext. Those overloads call restServiceCall and return the same object they were
 * given, so callers that already hold a context can use them directly.
 */
package za.co.calratro.cmdq_automation_testing_core.service;

import java.util.Map;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyAutowired;
import za.co.calratro.cmdq_automation_testing_core.annotation.LazyService;
import za.co.calratro.cmdq_automation_testing_core.model.HttpMethodType;
import za.co.calratro.cmdq_automation_testing_core.model.RestAssuredBasicAuth;
import za.co.calratro.cmdq_automation_testing_core.model.RestRequestMessageContext;
import za.co.calratro.cmdq_automation_testing_core.service.httpclient.AsyncRestServiceCall;
import za.co.calratro.cmdq_automation_testing_core.service.httpclient.RestMessageContext;

@LazyService
public class WebServiceClient {

    @LazyAutowired
    private AsyncRestServiceCall restServiceCall;

    /**
     * Gets auth Token with form params.
     *
     * @param baseUrl        the baseUrl
     * @param contextPath    the contextPath
     * @param httpMethodType the HttpMethodType
     * @return auth token.
     */
    public RestMessageContext getAccessTokenByFormParams(String baseUrl, String contextPath, HttpMethodType httpMethodType,
                                                         Map<String, String> headers, Map<String, String> formParams,
                                                         RestAssuredBasicAuth basicAuth) {

        // A new message context is made for each call, so separate requests built here share no
        // context object.
        RestMessageContext restMessageContext = new RestMessageContext();
        restMessageContext.setRestRequestMessageContext(getRestRequestMessageContext(baseUrl, contextPath, httpMethodType,
                formParams,
                headers, basicAuth));

        // Delegates to the single-argument overload, which performs the token call.
        return getAccessTokenByFormParams(restMessageContext);
    }


    /**
     * Calls a rest web service.
     *
     * @param baseUrl        the baseUrl
     * @param contextPath    the contextPath
     * @param httpMethodType the HttpMethodType
     * @param body           the body
     * @param headers        the headers
     * @return RestMessageContext
     */
    public RestMessageContext callRestWebService(String baseUrl, String contextPath, HttpMethodType httpMethodType,
                                                 Object body, Map<String, String> headers) {

        RestMessageContext restMessageContext = new RestMessageContext();
        // The body is stored as given, with no form params or basic auth attached.
        restMessageContext.setRestRequestMessageContext(getRestRequestMessageContext(baseUrl, contextPath, httpMethodType, body,
                headers));

        return callRestWebService(restMessageContext);
    }


    /**
     * Gets access token.
     *
     * @param restMessageContext the restMessageContext
     * @return RestMessageContext
     */
    public RestMessageContext getAccessTokenByFormParams(RestMessageContext restMessageContext) {

        // Returns the context it was given rather than a new one, so anything the call records on
        // it is read back from that object.
        restServiceCall.getAuthTokenWithFormParams(restMessageContext);

        return restMessageContext;
    }


    /**
     * Calls specified Rest Web Service.
     *
     * @param restMessageContext the restMessageContext
     * @return RestMessageContext
     */
    public RestMessageContext callRestWebService(RestMessageContext restMessageContext) {


        // Goes through callRestService rather than getAuthTokenWithFormParams. The returned object
        // is the argument itself.
        restServiceCall.callRestService(restMessageContext);

        return restMessageContext;
    }


    /**
     * Builder for the plain call. Only the five common fields are set.
     */
    private RestRequestMessageContext getRestRequestMessageContext(String baseUrl,
                                                                   String contextPath, HttpMethodType httpMethodType,
                                                                   Object body, Map<String, String> headers) {

        RestRequestMessageContext requestMessageContext = new RestRequestMessageContext();

        populateRestRequestMessageContext(baseUrl, contextPath, httpMethodType, body, headers, requestMessageContext);


        return requestMessageContext;
    }

    /**
     * Builder for the token request. The body is fixed to an empty string, and basic auth and form
     * params are attached only when they carry content. basicAuth and formParams are both
     * dereferenced, so neither may be null; pass an empty map to send no form params.
     */
    private RestRequestMessageContext getRestRequestMessageContext(String baseUrl, String contextPath,
                                                                   HttpMethodType httpMethodType,
                                                                   Map<String, String> formParams, Map<String, String> headers,
                                                                   RestAssuredBasicAuth basicAuth) {

        RestRequestMessageContext requestMessageContext = new RestRequestMessageContext();

        populateRestRequestMessageContext(baseUrl, contextPath, httpMethodType, "", headers, requestMessageContext);

        // A null or empty password leaves basic auth unset. Only the password is checked.
        if (basicAuth.getPassword() != null && !basicAuth.getPassword().isEmpty()) {
            requestMessageContext.setBasicAuth(basicAuth);
        }

        // An empty map leaves formParam unset instead of setting it to an empty map.
        if (!formParams.isEmpty()) {
            requestMessageContext.setFormParam(formParams);
        }

        return requestMessageContext;
    }

    /**
     * Both builders use this, so base URL, context path, body, method and headers are set the same
     * way for plain and token requests.
     */
    private void populateRestRequestMessageContext(String baseUrl, String contextPath, HttpMethodType httpMethodType, Object body,
                                                   Map<String, String> headers, RestRequestMessageContext requestMessageContext) {
        requestMessageContext.setBaseUrl(baseUrl);
        requestMessageContext.setContextPath(contextPath);
        requestMessageContext.setBody(body);
        requestMessageContext.setHttpMethodType(httpMethodType);
        requestMessageContext.setHeaders(headers);
    }


}
