package za.co.calratro.cmdq_automation_testing_core.model;

/**
 * HTTP methods of the REST calls; UPDATE is sent as PUT.
 */
public enum HttpMethodType {
    GET,
    POST,
    DELETE,
    UPDATE
}
