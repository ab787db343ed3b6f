/*
 * Holds a map from a string key to a WebServiceTemplate, which is set through the constructor;
 * Lombok adds accessors, equals, hashCode and toString.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration.model;

import java.util.Map;

import lombok.Data;
import org.springframework.context.annotation.Lazy;
import org.springframework.ws.client.core.WebServiceTemplate;

@Data
@Lazy
public class WebServiceClientManager {

    private Map<String, WebServiceTemplate> webServiceClient;

    public WebServiceClientManager(Map<String, WebServiceTemplate> webServiceClient) {
        this.webServiceClient = webServiceClient;
    }
}
