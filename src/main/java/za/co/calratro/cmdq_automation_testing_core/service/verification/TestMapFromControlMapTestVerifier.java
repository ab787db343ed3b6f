/*
 * Compares values from a control-source map with values from a test-source map, pair by pair as
 * listed in the field-mapping CSV records, and collects outcomes in a Diff. Exclusion is checked
 * against the test-source name; setAssertionTestContext must run before verify.
 */
package za.co.calratro.cmdq_automation_testing_core.service.verification;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.service.Diff;

/**
 * The type Test map from control map test verifier.
 */
@Component
@Scope("prototype")
@Qualifier("testMapFromControlMap")
public class TestMapFromControlMapTestVerifier implements TestVerifier {

    private AssertionTestContext assertionTestContext;

    @Override
    public Diff verify() {
        Diff diff = new Diff();
        assertionTestContext.getAssertionFieldMapping().getFieldMappingCsvRecords().forEach(csvRecord -> {
            String controlSourceFieldName = csvRecord.get(assertionTestContext.getAssertionFieldMapping().getControlSourceFieldName());
            String testSourceFieldName = csvRecord.get(assertionTestContext.getAssertionFieldMapping().getTestSourceFieldName());
            if(!assertionTestContext.getFieldsToExclude().contains(testSourceFieldName)) {
                String expectedValue = "";
                String actualValue = "";
                try {
                    // Control is read before test: a missing control key leaves both values as ""
                    // for the catch, while a missing test key leaves the expected value set and
                    // actualValue as "".
                    expectedValue = assertionTestContext.getControlSourceMap().get(controlSourceFieldName).toString();
                    actualValue = assertionTestContext.getTestSourceMap().get(testSourceFieldName).toString();
                    if (expectedValue != null) {
                        // A null actual value is replaced before comparing: a blank expected value
                        // is copied so the two match, e.g. expected " " passes, and any other
                        // expected value is compared with the text "null".
                        if (actualValue == null) {
                            if (expectedValue.trim().isEmpty() ) {
                                actualValue = expectedValue;
                            } else {
                                actualValue = "null";
                            }
                        }
                        // The test-source name labels the result.
                        diff.assertValue(assertionTestContext.getResultsId(), expectedValue, actualValue, testSourceFieldName);
                    }
                } catch (Exception e) {
                    // Any failure in the lookups lands here, so missing keys are reported through
                    // checkForMissingFields rather than as a mismatch.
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
