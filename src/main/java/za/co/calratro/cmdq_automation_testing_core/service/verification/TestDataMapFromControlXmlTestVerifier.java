/*
 * Compares values in a test-source map with values found by XPath in a control XML document, pair
 * by pair as listed in the field-mapping CSV records, and collects outcomes in a Diff. The control
 * document is converted back to a string for each mapping record before its XPath lookup.
 * setAssertionTestContext must run before verify.
 */
package za.co.calratro.cmdq_automation_testing_core.service.verification;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.service.Diff;
import za.co.calratro.cmdq_automation_testing_core.util.ObjectXmlConvertor;
import za.co.calratro.cmdq_automation_testing_core.util.XPathEngineUtil;

/**
 * The type Test data map from control xml test verifier.
 */
@Component
@Scope("prototype")
@Qualifier("testDataMapFromControlXml")
public class TestDataMapFromControlXmlTestVerifier implements TestVerifier {

    private AssertionTestContext assertionTestContext;

    @Override
    public Diff verify() {
        Diff diff = new Diff();
        assertionTestContext.getAssertionFieldMapping().getFieldMappingCsvRecords().forEach(csvRecord -> {
            // Both names come from the same mapping record, read through column names supplied by
            // the mapping, so one record yields at most one comparison.
            String controlSourceFieldName = csvRecord.get(assertionTestContext.getAssertionFieldMapping().getControlSourceFieldName());
            String testSourceFieldName = csvRecord.get(assertionTestContext.getAssertionFieldMapping().getTestSourceFieldName());
            // Excluded names are matched against controlSourceFieldName here, so listing only a
            // test-source name does not skip a pair unless the two names are equal.
            if(!assertionTestContext.getFieldsToExclude().contains(controlSourceFieldName)) {
                String expectedValue = "";
                String actualValue = "";
                try {
                    actualValue = assertionTestContext.getTestSourceMap().get(testSourceFieldName).toString();
                    // Only a null result counts as missing at this point; marker text in
                    // expectedValue is still passed on to assertValue.
                    expectedValue = XPathEngineUtil.getValueByXPath(controlSourceFieldName, ObjectXmlConvertor.convertXmlDocumentToString(assertionTestContext.getControlSourceXml()));
                    if (expectedValue == null) {
                       Diff.checkForMissingFields(diff, controlSourceFieldName, testSourceFieldName, expectedValue, actualValue);
                    } else {
                        if (actualValue == null) {
                            // A null actual value becomes the text "null" only when the expected
                            // value is non-blank and free of the marker; otherwise it takes the
                            // expected value, so e.g. expected "" with actual null compares equal.
                            if (!expectedValue.trim().isEmpty() && !expectedValue.contains("No Element tag found")) {
                                actualValue = "null";
                            } else {
                                actualValue = expectedValue;
                            }
                        }
                        // The test-source name labels the result.
                        diff.assertValue(assertionTestContext.getResultsId(), expectedValue, actualValue, testSourceFieldName);
                    }
                } catch (Exception e) {
                    // Only messages are added here, with no result record. A missing map key
                    // throws before anything else is read, which leaves actualValue as "" and
                    // produces the test-source message. With a non-empty actual value, an expected
                    // value that is still empty or holds the marker text is missing from the
                    // control source; any other failure is a field error.
                    if(actualValue != null && !actualValue.isEmpty()) {
                        if (expectedValue.isEmpty() || expectedValue.contains("No Element tag found") ) {
                            diff.addAssertionErrorMessage(String.format("%s is missing in the control source structure\n", controlSourceFieldName));
                        } else {
                            diff.addAssertionErrorMessage(String.format("FIELD ERROR: Expected[%s] = %s - Actual[%s] = %s\n", controlSourceFieldName, expectedValue, testSourceFieldName, actualValue));
                        }
                    } else {
                        diff.addAssertionErrorMessage(String.format("%s is missing in the test source structure\n", testSourceFieldName));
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
