/*
 * Builds a WebServiceClientManager that holds one WebServiceTemplate per configured client name,
 * keyed by the trimmed name. Every template is given the same HttpInteceptor bean, so all SOAP
 * clients pass through one shared interceptor instance.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration.webservice;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.client.support.interceptor.ClientInterceptor;

import za.co.calratro.cmdq_automation_testing_core.configuration.model.WebServiceClientManager;
import za.co.calratro.cmdq_automation_testing_core.service.httpclient.HttpInteceptor;

/**
 * One SOAP WebServiceTemplate per client name in web.service.client.names, each recording its
 * messages through HttpInteceptor. Also turns on Spring's @Async method execution, which the
 * asynchronous REST and SOAP calls use.
 */
@Configuration
@EnableAsync
public class WebServiceClientConfiguration {

    @Bean
    public WebServiceClientManager webServiceClientManager(@Value("${web.service.client.names}") String[] clientNames,
                                                           HttpInteceptor httpInteceptor) {
        Map<String, WebServiceTemplate> webServiceClients = new HashMap<>();
        for (String clientName : clientNames) {
            WebServiceTemplate webServiceTemplate = new WebServiceTemplate();
            webServiceTemplate.setInterceptors(new ClientInterceptor[]{httpInteceptor});
            // Trimming lets the list be written as "a, b" and still give the keys a and b. A name
            // repeated in the list keeps only the last template, because put replaces the earlier
            // entry.
            webServiceClients.put(clientName.trim(), webServiceTemplate);
        }
        return new WebServiceClientManager(webServiceClients);
    }
}
