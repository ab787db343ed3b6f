/*
 * Compares values from a control-source map with values read by JSON path from a test JSON source,
 * pair by pair as listed in the field-mapping CSV records, and collects outcomes in a Diff.
 * Exclusion is checked against the test-source name; setAssertionTestContext must run before
 * verify.
 */
package za.co.calratro.cmdq_automation_testing_core.service.verification;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.service.Diff;
import za.co.calratro.cmdq_automation_testing_core.util.XPathEngineUtil;

/**
 * The type Test json from control map test verifier.
 */
@Component
@Scope("prototype")
@Qualifier("testJsonFromControlMap")
public class TestJsonFromControlMapTestVerifier implements TestVerifier {

    private AssertionTestContext assertionTestContext;

    @Override
    public Diff verify() {
        Diff diff = new Diff();
        assertionTestContext.getAssertionFieldMapping().getFieldMappingCsvRecords().forEach(csvRecord -> {
            String controlSourceFieldName = csvRecord.get(assertionTestContext.getAssertionFieldMapping().getControlSourceFieldName());
            String testSourceFieldName = csvRecord.get(assertionTestContext.getAssertionFieldMapping().getTestSourceFieldName());

            if(!assertionTestContext.getFieldsToExclude().contains(testSourceFieldName)) {
                // Values start as "" so the catch passes empty strings, not nulls, for whatever
                // was not read.
                String expectedValue = "";
                String actualValue = "";

                try {
                    // The map is read first; a missing control key makes toString throw, so the
                    // catch passes both values as "" to checkForMissingFields.
                    expectedValue = assertionTestContext.getControlSourceMap().get(controlSourceFieldName).toString();
                    actualValue = XPathEngineUtil.getValueByJSONPath(assertionTestContext.getTestSourceJson(), testSourceFieldName);
                    // An empty value on either side, or marker text in the actual value, is
                    // reported as missing; e.g. expected "A" with actual "" never reaches
                    // assertValue.
                    if ((expectedValue == null || expectedValue.isEmpty()) || (actualValue == null || actualValue.isEmpty()) || actualValue.contains("No Element tag found")) {
                        Diff.checkForMissingFields(diff, controlSourceFieldName, testSourceFieldName, expectedValue, actualValue);
                    }else {
                        // The test-source name labels the result.
                        diff.assertValue(assertionTestContext.getResultsId(), expectedValue, actualValue, testSourceFieldName);
                    }
                } catch (Exception e) {
                    Diff.checkForMissingFields(diff, controlSourceFieldName, testSourceFieldName, expectedValue, actualValue);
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
