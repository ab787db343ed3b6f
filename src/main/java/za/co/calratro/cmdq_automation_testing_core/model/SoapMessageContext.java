/*
 * Mutable record of one SOAP call: endpoint, SOAP action, request and response envelopes and call
 * time, with Lombok-generated accessors.
 */
package za.co.calratro.cmdq_automation_testing_core.model;

import lombok.Data;
import za.co.calratro.cmdq_automation_testing_core.annotation.PrototypeComponent;

@PrototypeComponent
@Data
public class SoapMessageContext {

    private String url;

    private String soapAction;

    private String requestSoapMessageEnvelope;

    private String responseSoapMessageEnvelope;

    /**
     * Boxed, so it stays null until set.
     */
    private Long callTime;
}
