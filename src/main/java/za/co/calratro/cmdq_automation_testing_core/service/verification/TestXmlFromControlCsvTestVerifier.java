/*
 * Checks one row of a control CSV file against a test XML document, column by column. The row is
 * found with the context's search criteria. Every header of the file serves both as the column
 * that holds the expected value and as the XPath evaluated on the test XML. Excluded headers are
 * skipped. Pairs where both sides are present are compared with Diff.assertValue. An empty side or
 * the not-found marker goes to Diff.checkForMissingFields. An exception on one header is logged
 * and recorded as a Fail result for that header, and the other headers are still checked.
 */
package za.co.calratro.cmdq_automation_testing_core.service.verification;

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
import za.co.calratro.cmdq_automation_testing_core.util.ObjectXmlConvertor;
import za.co.calratro.cmdq_automation_testing_core.util.XPathEngineUtil;

@Component
@Qualifier("testXmlFromControlCsv")
@Scope("prototype")
public class TestXmlFromControlCsvTestVerifier implements TestVerifier {
    private final static Logger log = LoggerFactory.getLogger(TestXmlFromControlCsvTestVerifier.class);
    private AssertionTestContext assertionTestContext;

    @Override
    public Diff verify() throws Exception {
        var diff = new Diff();

        try {
            var controlCsvSourcePath = assertionTestContext.getControlCsvSourcePath();
            // The lookup returns null when no row matches the criteria; the headers are read
            // separately from the same file.
            CSVRecord expectedResult = CSVReader.getCSVRecord(controlCsvSourcePath, assertionTestContext.getCsvSearchCriteria()); // Get csvRecord with provided searchCriteria
            var headers = CSVReader.getCSVRecordHeaders(controlCsvSourcePath);

            // Without a matching row there is nothing to compare, so the whole verification fails
            // instead of reporting each header as missing.
            if (expectedResult == null) {
                throw new Exception(String.format("Expected results record not found in file path <%s>. ", controlCsvSourcePath.toFile().getAbsoluteFile()));
            }
            headers.forEach(header -> {
                        if (!assertionTestContext.getFieldsToExclude().contains(header)){
                            String expectedValue = null;
                            String actualValue = null;
                            try {
                                expectedValue = expectedResult.get(header);
                                // The test XML document is serialised to a string again for every
                                // header before the XPath is applied.
                                actualValue = XPathEngineUtil.getValueByXPath(header, ObjectXmlConvertor.convertXmlDocumentToString(assertionTestContext.getTestSourceXml()));
                                //When the Actual and Expected are reading something
                                if (expectedValue == null || expectedValue.isEmpty() || (actualValue == null || actualValue.isEmpty()) || actualValue.contains("No Element tag found on an XML Document"))
                                    Diff.checkForMissingFields(diff,header,header,expectedValue,actualValue);
                                else
                                    diff.assertValue(assertionTestContext.getResultsId(), expectedValue, actualValue, header);
                            } catch (Exception e) {
                                // The message shows whatever was read before the failure: if the
                                // XPath step threw, actual is still null, for example
                                // "Expected[Amount] = 10 - Actual[Amount] = null".
                                diff.addAssertionErrorMessage(String.format("FIELD ERROR: Expected[%s] = %s - Actual[%s] = %s\n", header, expectedValue, header, actualValue));
                                // Besides the message, a Fail result is added for this header, so
                                // the failed header appears among the assertion results.
                                diff.addAssertionResults(
                                        new AssertionResults(assertionTestContext.getResultsId(), header, expectedValue, actualValue,"Fail"));
                                log.error(String.format("FIELD ERROR: Expected[%s] = %s - Actual[%s] = %s\n", header, expectedValue, header, actualValue));
                                log.error(e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
            );

            return diff;
        }catch (Exception e){
            e.printStackTrace();
            // Any failure, including the missing row above, is rethrown with the class name put
            // before the message; the original stack trace is only printed.
            throw new Exception("TestXmlFromControlCsvTestVerifier: " + e.getMessage());
        }
    }

    @Override
    public void setAssertionTestContext(AssertionTestContext assertionTestContext) {
        this.assertionTestContext = assertionTestContext;
    }

}
