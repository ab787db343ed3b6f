/*
 * Compares two XML documents field by field, using the control and test field names of each
 * mapping record as XPath expressions on the control and test XML. Records whose test field name
 * is listed for exclusion are skipped. Diff.assertValue compares a pair when both sides were found
 * and the test value is non-empty. Otherwise a non-empty expected value sends the pair to
 * Diff.checkForMissingFields, as does any exception, together with the values read so far.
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
@Qualifier("testXmlFromControlXml")
@Scope("prototype")
public class TestXmlFromControlXmlTestVerifier implements TestVerifier {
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
                            // For the ErrorCode field only, the first character of the control
                            // value is dropped, so "X42" becomes "42"; an empty control value
                            // makes substring throw, which goes to the catch.
                            if ("ErrorCode".equals(controlSourceFieldName)){
                                expectedValue = XPathEngineUtil.getValueByXPath(controlSourceFieldName, ObjectXmlConvertor.convertXmlDocumentToString(assertionTestContext.getControlSourceXml())).substring(1);
                            }
                            else
                                expectedValue = XPathEngineUtil.getValueByXPath(controlSourceFieldName, ObjectXmlConvertor.convertXmlDocumentToString(assertionTestContext.getControlSourceXml()));
                            // This is read after the control value, so a failure on the control
                            // side leaves actual empty in the catch.
                            actualValue = XPathEngineUtil.getValueByXPath(testSourceFieldName, ObjectXmlConvertor.convertXmlDocumentToString(assertionTestContext.getTestSourceXml()));

                            //When the Actual and Expected are reading something

                            if ( (expectedValue != null && !expectedValue.contains("No Element tag found on an XML Document")) && (actualValue != null && !actualValue.isEmpty()) && !actualValue.contains("No Element tag found on an XML Document")) {
                                diff.assertValue(assertionTestContext.getResultsId(), expectedValue, actualValue, testSourceFieldName);
                            }else if((expectedValue != null && !expectedValue.isEmpty())){
                                Diff.checkForMissingFields(diff, controlSourceFieldName, testSourceFieldName, expectedValue, actualValue);
                            }
                        } catch (Exception e) {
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
