/*
 * Compares values read by JSON path from a test JSON source with values found by XPath in a
 * control XML document, pair by pair as listed in the field-mapping CSV records, and collects
 * outcomes in a Diff. Exclusion is checked against the test-source name, and the control document
 * is converted to a string for each record before its lookup. setAssertionTestContext must run
 * before verify.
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
 * The type Test json from control xml test verifier.
 */
@Component
@Scope("prototype")
@Qualifier("testJsonFromControlXml")
public class TestJsonFromControlXmlTestVerifier implements TestVerifier {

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

                    // The JSON lookup runs first, so if it throws, both values are still "" and
                    // the catch reports the control-source name.
                    actualValue = XPathEngineUtil.getValueByJSONPath(assertionTestContext.getTestSourceJson(), testSourceFieldName);
                    expectedValue = XPathEngineUtil.getValueByXPath(controlSourceFieldName, ObjectXmlConvertor.convertXmlDocumentToString(assertionTestContext.getControlSourceXml()));
                    // The two marker checks use different text: the expected value must contain
                    // the longer phrase ending in "XML Document", while the actual value only
                    // needs "No Element tag found".
                    if (expectedValue.contains("No Element tag found on an XML Document") || (actualValue.contains("No Element tag found"))) {
                        Diff.checkForMissingFields(diff, controlSourceFieldName, testSourceFieldName, expectedValue, actualValue);
                    } else {
                        // The control-source name labels the result.
                        diff.assertValue(assertionTestContext.getResultsId(), expectedValue, actualValue, controlSourceFieldName);
                    }
                } catch (Exception e) {
                    // The catch adds a message only when one value is empty; with both non-empty,
                    // the failing pair leaves no entry in the Diff.
                    if(actualValue != null) {
                        if (expectedValue.isEmpty()) {
                            diff.addAssertionErrorMessage(String.format("%s is missing in the control source xml structure\n", controlSourceFieldName));
                        } else if (actualValue.isEmpty()) {
                            diff.addAssertionErrorMessage(String.format("%s is missing in the test source json structure\n", testSourceFieldName));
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
