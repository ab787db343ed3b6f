/*
 * Sends a SOAP request envelope, held as a string, to a URL with a SOAP action and returns the
 * response as a string. The call goes through a WebServiceTemplate looked up by name from the
 * injected WebServiceClientManager. The asynchronous entry writes the response into the given
 * SoapMessageContext and returns it in an already completed future. The overload taking a context
 * reads the url, action and envelope from it. Each call records its elapsed milliseconds in
 * callTime, which getCallTime reads afterwards; the field is shared by every call on this bean, so
 * it holds the last value written.
 */
package za.co.calratro.cmdq_automation_testing_core.service.httpclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.management.ManagementFactory;
import java.util.concurrent.CompletableFuture;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.soap.SoapMessage;

import za.co.calratro.cmdq_automation_testing_core.annotation.TestScope;
import za.co.calratro.cmdq_automation_testing_core.configuration.model.WebServiceClientManager;
import za.co.calratro.cmdq_automation_testing_core.model.SoapMessageContext;

/**
 * A Web service call service class that uses the WebService connector to make soap calls
 *
 */
@TestScope
public class  AsyncWebServiceCall {
    private static final Logger log = LoggerFactory.getLogger(AsyncWebServiceCall.class);

    @Autowired
    private WebServiceClientManager webServiceClient;
    /**
     * Reset to 0 at the start of each call and set only after the template returns, so a call that
     * throws leaves it at 0.
     */
    private long callTime;

    /**
     * Executes the webservice call
     *
     * @param messageContext contains the request and response soap messages
     */

    @Async
    public CompletableFuture<SoapMessageContext> executeAsyncWebServiceCall(SoapMessageContext messageContext, String httpClientName) {

        // The call itself is blocking; @Async moves it onto another thread only when the method is
        // reached through the Spring proxy.
        String response = executeWebServiceCal(messageContext.getUrl(), messageContext.getSoapAction(), messageContext.getRequestSoapMessageEnvelope(), httpClientName);

        messageContext.setResponseSoapMessageEnvelope(response);
        long threadId = Thread.currentThread().getId();
        String processName = ManagementFactory.getRuntimeMXBean().getName();
        System.out.println("Started in thread: " + threadId + ", in JVM: " + processName);
        // %2d pads the id to at least two characters, e.g. thread 7 prints as " 7".
        System.out.format("Thread ID - %2d.\n", Thread.currentThread().getId());

        return CompletableFuture.completedFuture(messageContext);
    }

    public String executeWebServiceCal(SoapMessageContext messageContext, String httpClientName) {
        return executeWebServiceCal(messageContext.getUrl(), messageContext.getSoapAction(), messageContext.getRequestSoapMessageEnvelope(), httpClientName);
    }

    public String executeWebServiceCal(final String url, final String soapAction, final String request, String httpClientName) {
        // getBytes uses the platform default charset, and outputInBytes.toString below decodes
        // with the same charset.
        StreamSource source = new StreamSource(new ByteArrayInputStream(request.getBytes()));
        ByteArrayOutputStream outputInBytes = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(outputInBytes);
        callTime = 0L;

        long startTime = System.currentTimeMillis();
        // The template is looked up by name on every call, so differently configured clients can
        // be used through this one bean.
        WebServiceTemplate webServiceTemplate = webServiceClient.getWebServiceClient().get(httpClientName);

        webServiceTemplate.sendSourceAndReceiveToResult(url, source,
                message -> {
                    SoapMessage soapMessage = (SoapMessage) message;
                    soapMessage.setSoapAction(soapAction);
                }, result);
        long endTime = System.currentTimeMillis();
        // Covers the whole round trip, including reading the source and writing the result, e.g.
        // start 1000 and end 1250 give 250 ms.
        callTime = endTime - startTime;

        return outputInBytes.toString();
    }

    public long getCallTime() {
        return callTime;
    }
}
