/*
 * Compares values held in a control map with text shown on a web page, one field mapping record at
 * a time. For each mapping record it reads the control and test field names and skips the record
 * if the test field name is listed for exclusion. It then takes the expected value from the
 * control map and asks WebDriverService for the page elements that the record describes, using the
 * record's selector type. The result goes into a Diff, and a failure in one record is reported
 * through Diff.checkForMissingFields without stopping the others. setAssertionTestContext must be
 * called before verify, because verify reads every input from that context.
 */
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

/**
 * Prototype scope gives each request for this bean a new instance, so the context stored by
 * setAssertionTestContext belongs to a single verification run.
 */
@Component
@Qualifier("testWebPageDataFromControlMap")
@Scope("prototype")
public class TestWebPageDataFromControlMapTestVerifier implements TestVerifier {
    private AssertionTestContext assertionTestContext;
    @Autowired
    private WebDriverService webDriverService;

    @Override
    public Diff verify() {
        var diff = new Diff();

        assertionTestContext.getAssertionFieldMapping().getFieldMappingCsvRecords().forEach(
                csvRecord -> {
                    var controlSourceFieldName = csvRecord.get(assertionTestContext.getAssertionFieldMapping().getControlSourceFieldName());
                    // The mapping names the columns that hold the two field names, and the test
                    // field name is itself also used as a column of the same record: that cell is
                    // the selector value passed to the page lookup.
                    var testSourceFieldName = csvRecord.get(assertionTestContext.getAssertionFieldMapping().getTestSourceFieldName());

                    if (!assertionTestContext.getFieldsToExclude().contains(testSourceFieldName)) {
                        var expectedValue = "";
                        var actualValue = "";
                        try {
                            // If the control map has no entry for the field, toString throws, and
                            // the catch reports the record with both values still empty.
                            expectedValue = assertionTestContext.getControlSourceMap().get(controlSourceFieldName).toString();
                            //Get All elements with a specific classToQuery
                            List<WebElement> webElements = webDriverService.getWebElementsWithByClass(Thread.currentThread(), csvRecord.get(testSourceFieldName), csvRecord.get("WebDriver_Element_Selector_Type"));

                            // An element whose text contains the expected value is a match, and the
                            // expected value becomes the actual value: expected "42" is found in
                            // the text "Total: 42".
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

                                    if (expectedValue.trim().isEmpty()) {
                                        actualValue = expectedValue;
                                    } else {
                                        actualValue = "null";
                                    }
                                }

                                // The result is recorded under the run's results id and keyed by
                                // the test field name.
                                diff.assertValue(assertionTestContext.getResultsId(), expectedValue, actualValue, testSourceFieldName);
                            }

                        } catch (Exception e) {
                            // Receives the values read before the failure: both are empty if the
                            // control lookup threw, and only the expected value is set if a later
                            // page step threw.
                            Diff.checkForMissingFields(diff, controlSourceFieldName, testSourceFieldName, expectedValue, actualValue);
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
