package za.co.calratro.cmdq_automation_testing_core.service.verification;

import java.util.List;

import org.openqa.selenium.WebElement;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.service.Diff;
import za.co.calratro.cmdq_automation_testing_core.service.WebDriverService;
import za.co.calratro.cmdq_automation_testing_core.util.ObjectXmlConvertor;
import za.co.calratro.cmdq_automation_testing_core.util.XPathEngineUtil;

/**
 * Prototype scope keeps each verifier's context separate from other instances.
 */
@Component
@Qualifier("testWebPageDataFromControlXml")
@Scope("prototype")
public class TestWebPageDataFromControlXmlTestVerifier implements TestVerifier {
    private AssertionTestContext assertionTestContext;
    @Autowired
    private WebDriverService webDriverService;

    @Override
    public Diff verify() {
        var diff = new Diff();

        assertionTestContext.getAssertionFieldMapping().getFieldMappingCsvRecords().forEach(
                csvRecord -> {
                    var controlSourceFieldName = csvRecord.get(assertionTestContext.getAssertionFieldMapping().getControlSourceFieldName());
                    var testSourceFieldName = csvRecord.get(assertionTestContext.getAssertionFieldMapping().getTestSourceFieldName());

                    // Exclusion here is matched on the control field name, unlike the verifiers
                    // that match on the test field name.
                    if (!assertionTestContext.getFieldsToExclude().contains(controlSourceFieldName)) {
                        var expectedValue  = "";
                        var actualValue = "";
                        try {
                            // The control field name serves as an XPath into the control XML,
                            // which is serialized again for every mapping record.
                            expectedValue = XPathEngineUtil.getValueByXPath(
                                                                            controlSourceFieldName,
                                                                            ObjectXmlConvertor.convertXmlDocumentToString(assertionTestContext.getControlSourceXml())
                                                                            );
                            // The test-map value is read first; a missing key throws here and
                            // leaves actualValue empty for the catch below.
                            actualValue = assertionTestContext.getTestSourceMap().get(testSourceFieldName).toString();

                            //Get All elements with a specific classToQuery
                            List<WebElement> webElements = webDriverService.getWebElementsWithByClass(Thread.currentThread(), csvRecord.get(testSourceFieldName), csvRecord.get("WebDriver_Element_Selector_Type"));

                            // Only a page element whose text contains the expected value gives an
                            // actual value, the expected value itself; else it stays null.
                            actualValue = null;
                            for (WebElement webElement : webElements) {
                                if (webElement.getText().contains(expectedValue)) {
                                    actualValue = expectedValue;
                                    break;
                                }
                            }

                            if (expectedValue != null) {
                                //When the element with the expected value is not found in the test page

                                if (actualValue == null) {
                                    // When the expectedValue is empty

                                    if (expectedValue.trim().isEmpty() || expectedValue.contains("No Element tag found")) {
                                        actualValue = expectedValue;
                                    } else {
                                        actualValue = "null";
                                    }
                                }

                                diff.assertValue(assertionTestContext.getResultsId(), expectedValue, actualValue, testSourceFieldName);
                                // This return ends only the current record's lambda; forEach
                                // carries on with the next mapping record.
                                return;
                            } else { //When the ControlElement has no value
                                Diff.checkForMissingFields(diff,controlSourceFieldName,testSourceFieldName,expectedValue,actualValue);
                                return;
                            }

                        } catch (Exception e) {
                            // A control value holding the not-found marker is reported as missing
                            // from the control source; any other failure, at the test-map lookup
                            // or on the page, as missing from the test source.
                            if (actualValue == null || actualValue.isEmpty())
                                diff.addAssertionErrorMessage(String.format("%s is missing in the test source structure\n", testSourceFieldName));
                            else {
                                if (expectedValue.contains("No Element tag found")) {
                                    diff.addAssertionErrorMessage(String.format("%s is missing in the control source structure\n", controlSourceFieldName));
                                } else {
                                    diff.addAssertionErrorMessage(String.format("%s is missing in the test source structure\n", testSourceFieldName));
                                }
                            }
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
