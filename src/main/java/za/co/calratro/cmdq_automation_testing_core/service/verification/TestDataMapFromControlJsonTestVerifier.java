/*
 * Compares values in a test-source map with values read by JSON path from a control JSON source,
 * pair by pair as listed in the field-mapping CSV records, and collects outcomes in a Diff. Each
 * mapping record names a control path and a test map key through column names held by the mapping
 * itself. Exclusion is checked against the test-source name. setAssertionTestContext must run
 * before verify.
 */
package za.co.calratro.cmdq_automation_testing_core.service.verification;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.service.Diff;
import za.co.calratro.cmdq_automation_testing_core.util.XPathEngineUtil;

/**
 * The type Data map from control json test verifier.
 */
@Component
@Scope("prototype")
@Qualifier("testDataMapFromControlJson")
public class TestDataMapFromControlJsonTestVerifier implements TestVerifier {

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
                    // The map is read before the JSON path; a missing key throws here, which
                    // leaves both values as "" for the missing-field check in the catch.
                    actualValue = assertionTestContext.getTestSourceMap().get(testSourceFieldName).toString();
                    expectedValue = XPathEngineUtil.getValueByJSONPath(assertionTestContext.getControlJsonSource(), controlSourceFieldName);
                    // A null result or the marker text means the control path matched nothing, so
                    // the pair is reported as missing instead of compared.
                    if (expectedValue == null || expectedValue.contains("No Element tag found")) {
                        Diff.checkForMissingFields(diff, controlSourceFieldName, testSourceFieldName, expectedValue, actualValue);
                    } else {
                        // A null actual value is replaced before the comparison: a blank expected
                        // value is copied over so the two match, e.g. expected "  " passes, while
                        // any other expected value is compared with the text "null".
                        if (actualValue == null) {
                            if (expectedValue.trim().isEmpty()) {
                                actualValue = expectedValue;
                            } else {
                                actualValue = "null";
                            }
                        }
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
