/*
 * Compares values read by JSONPath from a control JSON source with values read by XPath from a
 * test XML document, one field mapping record at a time. Records whose test field name is listed
 * for exclusion are skipped. Comparisons go to Diff.assertValue. Records where a side could not be
 * read go to Diff.checkForMissingFields, which also gets the values read so far when an exception
 * stops a record.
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
@Qualifier("testXmlFromControlJson")
@Scope("prototype")
public class TestXmlFromControlJsonTestVerifier implements TestVerifier {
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
                            // The test side is read first, so if this step throws, both values are
                            // still empty strings in the catch.
                            actualValue = XPathEngineUtil.getValueByXPath(testSourceFieldName, ObjectXmlConvertor.convertXmlDocumentToString(assertionTestContext.getTestSourceXml()));
                            expectedValue = XPathEngineUtil.getValueByJSONPath(assertionTestContext.getControlJsonSource(), controlSourceFieldName);
                            //When the Actual and Expected are reading something
                            if ((expectedValue != null && !expectedValue.contains("No Element tag found")) || (actualValue != null && !actualValue.contains("No Element tag found"))){
                                diff.assertValue(assertionTestContext.getResultsId(), expectedValue, actualValue, controlSourceFieldName);
                            }else if(!expectedValue.contains("No Element tag found") || !actualValue.contains("No Element tag found")){
                                Diff.checkForMissingFields(diff,controlSourceFieldName,testSourceFieldName,expectedValue,actualValue);
                            }
                        } catch (Exception e) {
                            // Receives only the values that were read before the failure.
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
