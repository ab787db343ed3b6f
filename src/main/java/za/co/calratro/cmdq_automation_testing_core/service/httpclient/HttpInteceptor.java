/*
 * A Spring-WS client interceptor that, after each exchange, renders the request and response
 * payloads as XML strings and stores them on the injected SoapMessageContext bean. Requests always
 * go ahead. handleResponse and handleFault return false, which stops later interceptors in the
 * chain from handling the response or fault. What is stored is the body payload from
 * getPayloadSource, not the full envelope.
 */
package za.co.calratro.cmdq_automation_testing_core.service.httpclient;

import java.io.ByteArrayOutputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.ws.client.WebServiceClientException;
import org.springframework.ws.client.support.interceptor.ClientInterceptor;
import org.springframework.ws.context.MessageContext;

import za.co.calratro.cmdq_automation_testing_core.model.SoapMessageContext;

/**
 * Intercepts the webservice response and request message
 *
 */
@Component
public class HttpInteceptor implements ClientInterceptor {
    private static final Logger log = LoggerFactory.getLogger(HttpInteceptor.class);

    @Autowired
    protected SoapMessageContext requestResponseMessage;


    /**
     * Returns true, so the request goes on to be sent; false would stop it from being sent.
     */
    public boolean handleRequest(MessageContext messageContext) throws WebServiceClientException {
        return true;
    }

    /**
     * Returning false ends response handling by later interceptors; afterCompletion still runs for
     * this interceptor.
     */
    public boolean handleResponse(MessageContext messageContext) throws WebServiceClientException {
        return false;
    }

    public boolean handleFault(MessageContext messageContext) throws WebServiceClientException {
        return false;
    }

    /**
     * Gets the request and response messages and sets them on the requestResponseMessage bean
     */
    public void afterCompletion(MessageContext messageContext, Exception e) throws WebServiceClientException {
        String message = transformMessage(messageContext.getRequest().getPayloadSource());
        requestResponseMessage.setRequestSoapMessageEnvelope(message);

        // The request text is stored first, so if reading the response fails, the request text is
        // still set.
        message = transformMessage(messageContext.getResponse().getPayloadSource());
        requestResponseMessage.setResponseSoapMessageEnvelope(message);
    }

    private String transformMessage(Source source) {
        ByteArrayOutputStream outputInBytes = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(outputInBytes);
        try {
            // A new factory is made per call; a transformer built without a stylesheet copies the
            // source unchanged into the byte stream.
            TransformerFactory tranFactory = TransformerFactory.newInstance();
            // Block external DTDs and stylesheets in the transformed payload
            tranFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            tranFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            Transformer aTransformer = tranFactory.newTransformer();
            aTransformer.transform(source, result);
        } catch (Exception e) {
            // Only the message is logged, and whatever was written so far is returned, possibly an
            // empty string.
            log.error(e.getMessage());
        }
        // Decoded with the platform default charset.
        return outputInBytes.toString();
    }
}
