/*
 * Compares one control row from a CSV file with values read by JSON path from a test JSON source
 * and collects the outcomes in a Diff. Each CSV header that is not excluded serves as both the
 * column name and the JSON path. setAssertionTestContext must run first, because verify reads the
 * context for logging before anything else. A missing control row or a failure outside the
 * per-field loop is rethrown; failures inside the loop become field errors.
 */
package za.co.calratro.cmdq_automation_testing_core.service.verification;

import java.nio.file.Path;
import java.util.Set;

import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import za.co.calratro.cmdq_automation_testing_core.model.AssertionResults;
import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.service.Diff;
import za.co.calratro.cmdq_automation_testing_core.util.CSVReader;
import za.co.calratro.cmdq_automation_testing_core.util.XPathEngineUtil;

/**
 * The type Test json from control csv test verifier.
 */
@Component
@Scope("prototype")
@Qualifier("testJsonFromControlCsv")
public class TestJsonFromControlCsvTestVerifier implements TestVerifier {
    private static final Logger log = LoggerFactory.getLogger(TestJsonFromControlCsvTestVerifier.class);

    private AssertionTestContext assertionTestContext;

    @Override
    public Diff verify() throws Exception {

        // Both output calls run before the try block, so an exception from them, such as a null
        // exclusion set, escapes verify without the class-name prefix.
        log.info("TestControlClass Thread  "+Thread.currentThread().getId() + " "+assertionTestContext.toString());
        System.out.println("TestJsonFromCSV Class Check "+Thread.currentThread().getId() +"  Fields to exclude size  "+assertionTestContext.getFieldsToExclude().size());
        Diff diff = new Diff();
        try {
                Path controlCsvSourcePath = assertionTestContext.getControlCsvSourcePath();
                CSVRecord expectedResult = CSVReader.getCSVRecord(controlCsvSourcePath, assertionTestContext.getCsvSearchCriteria());
                // Headers are read before the null check on the row; a failure in either read
                // lands in the outer catch.
                Set<String> headers = CSVReader.getCSVRecordHeaders(controlCsvSourcePath);

                if (expectedResult == null) {
                    throw new Exception(String.format("Expected results record not found in file path <%s>. ", controlCsvSourcePath.toFile().getAbsoluteFile()));
                }
            headers.forEach(header -> {

                    if(!assertionTestContext.getFieldsToExclude().contains(header)) {
                         // Null starting values let the catch report what was actually read: a
                         // failing JSON lookup leaves expectedValue set and actualValue null.
                         String expectedValue = null;
                         String actualValue = null;
                         try {
                             expectedValue = expectedResult.get(header);
                             actualValue = XPathEngineUtil.getValueByJSONPath(assertionTestContext.getTestSourceJson(), header);
                            // Marker text is checked only in actualValue; e.g. expected "5" with
                            // actual "" goes to checkForMissingFields, with the header passed as
                            // both names.
                            if ((expectedValue != null && !expectedValue.isEmpty()) && (actualValue != null && !actualValue.isEmpty()) && !actualValue.contains("No Element tag found on an xml Document for filed")) {
                                diff.assertValue(assertionTestContext.getResultsId(), expectedValue, actualValue, header);
                            } else {
                                Diff.checkForMissingFields(diff, header, header, expectedValue, actualValue);
                            }
                         } catch (Exception e) {
                            // The same FIELD ERROR text goes to the Diff and to the error log, and
                            // a Fail result record for the header is added as well.
                            diff.addAssertionErrorMessage(String.format("FIELD ERROR: Expected[%s] = %s - Actual[%s] = %s\n", header, expectedValue, header, actualValue));
                            diff.addAssertionResults(new AssertionResults(assertionTestContext.getResultsId(), header, expectedValue, actualValue, "Fail"));
                            log.error(String.format("FIELD ERROR: Expected[%s] = %s - Actual[%s] = %s\n", header, expectedValue, header, actualValue));
                            log.error(e.getMessage());
                            e.printStackTrace();
                         }
                    }
                });
        }catch (Exception e) {
            // A missing control record or an unreadable file ends here and fails the verification,
            // as in the XML verifier.
            e.printStackTrace();
            // Only the message text crosses into the new exception, prefixed with the class name.
            throw new Exception("TestJsonFromControlCsvTestVerifier: " + e.getMessage());
        }

        return diff;
    }

    @Override
    public void setAssertionTestContext(AssertionTestContext assertionTestContext) {
        this.assertionTestContext = assertionTestContext;
    }
}
