/*
 * Test context for SOAP calls that adds per-service message envelopes to the base TestContext.
 * Lombok @Data generates its accessors.
 */
package za.co.calratro.cmdq_automation_testing_core.model.context;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;

import lombok.Data;
import za.co.calratro.cmdq_automation_testing_core.annotation.TestScope;
import za.co.calratro.cmdq_automation_testing_core.model.SoapMessageContext;

@TestScope
@Data
@Qualifier("soapWebServiceTestContext")
public class SoapWebServiceTestContext extends TestContext {
    private static final Logger log = LoggerFactory.getLogger(SoapWebServiceTestContext.class);

    /**
     * Keyed by serviceId; AssertionTestContext takes request or response envelopes from here,
     * either as JSON text or as parsed XML.
     */
    private Map<String, SoapMessageContext> soapMessageContextMap;
}
