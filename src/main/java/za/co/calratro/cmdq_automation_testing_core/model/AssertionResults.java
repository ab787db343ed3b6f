package za.co.calratro.cmdq_automation_testing_core.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One assertion outcome. The declared fields, in this order, are the columns of the assertion
 * results CSV that FileManager writes.
 */
@Data
@AllArgsConstructor
public class AssertionResults {
    private String id;
    private String fieldName;
    private String expectedValue;
    private String actualValue;
    private String testStatus;
}
