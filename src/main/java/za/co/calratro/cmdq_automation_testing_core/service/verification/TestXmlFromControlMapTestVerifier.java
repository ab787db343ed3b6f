/*
 * Compares values held in a control map with values read by XPath from a test XML document, one
 * field mapping record at a time. Records whose test field name is listed for exclusion are
 * skipped. A pair where both sides have content and the test side lacks the not-found marker is
 * compared with Diff.assertValue. Every other pair, and any record that throws, goes to
 * Diff.checkForMissingFields, so the other records still run.
 */
package za.co.calratro.cmdq_automation_testing_core.service.verification;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.service.Diff;
import za.co.calratro.cmdq_automation_testing_core.util.ObjectXmlConvertor;
import za.co.calratro.cmdq_automation_testing_core.util.XPathEngineUtil;

@Component
@Qualifier("testXmlFromControlMap")
@Scope("prototype")
public class TestXmlFromControlMapTestVerifier implements TestVerifier {
    /**
     * Set through setAssertionTestContext; verify reads all its inputs from it, so it must be set
     * first.
     */
    private AssertionTestContext assertionTestContext;

    @Override
    public Diff verify() {
        var diff = new Diff();

        assertionTestContext.getAssertionFieldMapping().getFieldMappingCsvRecords().forEach(
                csvRecord -> {
                    var controlSourceFieldName = csvRecord.get(assertionTestContext.getAssertionFieldMapping().getControlSourceFieldName());
                    var testSourceFieldName = csvRecord.get(assertionTestContext.getAssertionFieldMapping().getTestSourceFieldName());

                    if (!assertionTestContext.getFieldsToExclude().contains(testSourceFieldName)) {
                        var expectedValue  = "";
                        var actualValue  = "";
                        try {
                            // If the control field is not in the map, toString throws, and the
                            // catch gets both values still empty.
                            expectedValue = assertionTestContext.getControlSourceMap().get(controlSourceFieldName).toString();
                            // The test XML is serialised again for every record before the XPath
                            // is applied.
                            actualValue = XPathEngineUtil.getValueByXPath(testSourceFieldName, ObjectXmlConvertor.convertXmlDocumentToString(assertionTestContext.getTestSourceXml()));

                            //When the Actual and Expected are reading something
                            if (expectedValue != null && !expectedValue.isEmpty() && (actualValue != null && !actualValue.isEmpty()) && !actualValue.contains("No Element tag found on an XML Document"))
                                diff.assertValue(assertionTestContext.getResultsId(), expectedValue, actualValue, testSourceFieldName);
                            else
                                Diff.checkForMissingFields(diff, controlSourceFieldName, testSourceFieldName, expectedValue, actualValue);

                        } catch (Exception e) {
                            // Receives only the expected value if the XPath step failed, and two
                            // empty values if the map lookup failed.
                            Diff.checkForMissingFields(diff,controlSourceFieldName,testSourceFieldName,expectedValue,actualValue);
                            e.printStackTrace();
                        }

                    }
                }
        );
        return diff;
    }

    @Override
    public void setAssertionTestContext(AssertionTestContext assertionTestContext) {
        this.assertionTestContext = assertionTestContext;
    }

}
