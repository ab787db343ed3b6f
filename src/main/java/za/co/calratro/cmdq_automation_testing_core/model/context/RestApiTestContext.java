/*
 * Spring prototype-scoped test context for REST calls, so each injection or lookup gets a fresh
 * instance. Lombok @Data supplies its accessors.
 */
package za.co.calratro.cmdq_automation_testing_core.model.context;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import lombok.Data;
import za.co.calratro.cmdq_automation_testing_core.service.httpclient.RestMessageContext;

@Component
@Scope("prototype")
@Qualifier("restApiTestContext")
@Data
public class RestApiTestContext extends TestContext {
    private static final Logger log = LoggerFactory.getLogger(RestApiTestContext.class);

    /**
     * Keyed by serviceId; AssertionTestContext reads the request body or response text from these
     * entries.
     */
    private Map<String, RestMessageContext> restMessageContextMap;
}
