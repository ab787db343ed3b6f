/*
 * Compares values read by JSON path from a test JSON source with values read by JSON path from a
 * control JSON source, pair by pair as listed in the field-mapping CSV records, and collects
 * outcomes in a Diff. Exclusion is checked against the test-source name. setAssertionTestContext
 * must run before verify.
 */
package za.co.calratro.cmdq_automation_testing_core.service.verification;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.service.Diff;
import za.co.calratro.cmdq_automation_testing_core.util.XPathEngineUtil;

/**
 * The type Test json from control json test verifier.
 */
@Component
@Scope("prototype")
@Qualifier("testJsonFromControlJson")
public class TestJsonFromControlJsonTestVerifier implements TestVerifier {

    private AssertionTestContext assertionTestContext;

    @Override
    public Diff verify() {
        Diff diff = new Diff();
        assertionTestContext.getAssertionFieldMapping().getFieldMappingCsvRecords().forEach(csvRecord -> {
            String controlSourceFieldName = csvRecord.get(assertionTestContext.getAssertionFieldMapping().getControlSourceFieldName());
            String testSourceFieldName = csvRecord.get(assertionTestContext.getAssertionFieldMapping().getTestSourceFieldName());

            if(!assertionTestContext.getFieldsToExclude().contains(testSourceFieldName)) {
                // Both start as "", so when the test-source lookup throws, the catch sees two
                // empty strings.
                String expectedValue = "";
                String actualValue = "";

                try {

                    // The test source is read before the control source, which decides which value
                    // is still "" if a lookup throws.
                    actualValue = XPathEngineUtil.getValueByJSONPath(assertionTestContext.getTestSourceJson(), testSourceFieldName);
                    expectedValue = XPathEngineUtil.getValueByJSONPath(assertionTestContext.getControlJsonSource(), controlSourceFieldName);
                    // Marker text on either side sends the pair to checkForMissingFields; e.g. an
                    // actual value holding the marker with expected "7" is reported as missing,
                    // not as a mismatch.
                    if ((expectedValue.contains("No Element tag found")) || (actualValue.contains("No Element tag found"))) {
                        Diff.checkForMissingFields(diff, controlSourceFieldName, testSourceFieldName, expectedValue, actualValue);
                    } else {
                        // The control-source name labels the result, although the exclusion check
                        // above uses the test-source name.
                        diff.assertValue(assertionTestContext.getResultsId(), expectedValue, actualValue, controlSourceFieldName);
                    }
                } catch (Exception e) {
                    // Only messages are added, with no result record. An empty expected value is
                    // checked before an empty actual value, so when both are "" the message names
                    // the control source; a failure after both were read is a field error.
                    if(actualValue != null) {
                        if (expectedValue.isEmpty()) {
                            diff.addAssertionErrorMessage(String.format("%s is missing in the control source structure\n", controlSourceFieldName));
                        } else if (actualValue.isEmpty()) {
                            diff.addAssertionErrorMessage(String.format("%s is missing in the test source structure\n", testSourceFieldName));
                        } else {
                            diff.addAssertionErrorMessage(String.format("FIELD ERROR: Expected[%s] = %s - Actual[%s] = %s\n", controlSourceFieldName, expectedValue, testSourceFieldName, actualValue));
                        }
                    }

                    e.printStackTrace();
                }

            }
        });
        return diff;
    }


    @Override
    public void setAssertionTestContext(AssertionTestContext assertionTestContext) {
        this.assertionTestContext = assertionTestContext;
    }
}
