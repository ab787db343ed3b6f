/*
 * Compares one control row from a CSV file with a map of test values, field by field, and collects
 * the outcomes in a Diff. setAssertionTestContext must run before verify, since the context
 * supplies the CSV path, the row search criteria, the excluded names, the test-source map and the
 * results id. Every header that is not excluded is used as both the CSV column and the map key. A
 * missing control row, or a failure outside the per-field loop, is rethrown instead of returned.
 */
package za.co.calratro.cmdq_automation_testing_core.service.verification;

import java.nio.file.Path;
import java.util.Set;

import org.apache.commons.csv.CSVRecord;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import za.co.calratro.cmdq_automation_testing_core.model.AssertionResults;
import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.service.Diff;
import za.co.calratro.cmdq_automation_testing_core.util.CSVReader;

/**
 * The type Test data map from control csv test verifier.
 */
@Component
@Scope("prototype")
@Qualifier("testDataMapFromControlCsv")
public class TestDataMapFromControlCsvTestVerifier implements TestVerifier {

    /**
     * Held per instance; with prototype scope Spring creates a new verifier for each lookup, so a
     * context set here belongs to this instance alone.
     */
    private AssertionTestContext assertionTestContext;

    @Override
    public Diff verify() throws Exception {
        Diff diff = new Diff();
        try {
            CSVRecord expectedResult;
                Path controlCsvSourcePath = assertionTestContext.getControlCsvSourcePath();
                expectedResult = CSVReader.getCSVRecord(controlCsvSourcePath, assertionTestContext.getCsvSearchCriteria());
                Set<String> headers = CSVReader.getCSVRecordHeaders(controlCsvSourcePath);

                // Thrown instead of returned so the outer catch handles it and fails the
                // verification.
                if (expectedResult == null) {
                    throw new Exception(String.format("Expected results record not found in file path <%s>. ", controlCsvSourcePath.toFile().getAbsoluteFile()));
                }
                headers.forEach(header -> {
                    if(!assertionTestContext.getFieldsToExclude().contains(header)) {
                        // Both start as null so the catch can report whichever values were read
                        // before the failure; a missing map key, for instance, leaves
                        // expectedValue set and actualValue null.
                        String expectedValue = null;
                        String actualValue = null;
                        try {
                            expectedValue = expectedResult.get(header);
                            // A key absent from the map makes toString throw, so that field ends
                            // in the catch as a FIELD ERROR with a Fail result, not in the
                            // missing-field check.
                            actualValue = assertionTestContext.getTestSourceMap().get(header).toString();
                            // Only two non-empty values without the marker text are compared. For
                            // example, expected "" with actual "42" goes to checkForMissingFields,
                            // with the header passed as both field names.
                            if ((expectedValue != null && !expectedValue.isEmpty()) && (actualValue != null && !actualValue.isEmpty()) && !actualValue.contains("No Element tag found on an xml Document for filed")) {
                                diff.assertValue(assertionTestContext.getResultsId(), expectedValue, actualValue, header);
                            } else {
                                Diff.checkForMissingFields(diff, header, header, expectedValue, actualValue);
                            }
                        } catch (Exception e) {
                            diff.addAssertionErrorMessage(String.format("FIELD ERROR: Expected[%s] = %s - Actual[%s] = %s\n", header, expectedValue, header, actualValue));
                            diff.addAssertionResults(new AssertionResults(assertionTestContext.getResultsId(), header, expectedValue, actualValue, "Fail"));
                            e.printStackTrace();
                        }
                    }
                });
        }catch (Exception e) {
            // Errors outside the per-field loop fail the verification, as in the XML verifier.
            e.printStackTrace();
            // Only the message text is carried into the new exception, prefixed with the class
            // name; the stack trace appears only on standard error.
            throw new Exception("TestDataMapFromControlCsvTestVerifier: " + e.getMessage());
        }

        return diff;
    }

    @Override
    public void setAssertionTestContext(AssertionTestContext assertionTestContext) {
        this.assertionTestContext = assertionTestContext;
    }

}
