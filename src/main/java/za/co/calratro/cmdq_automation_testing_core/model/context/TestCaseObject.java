/*
 * Holds the state shared by a test run: environment, product, service and data-root settings that
 * Spring fills from properties, plus mutable fields for CSV input rows, database result sets and
 * query text, Diff results, assertion failures and logging text. Lombok's @Data generates the
 * getters, setters, equals, hashCode and toString, and the @Value fields are injected only when
 * Spring creates the instance as a bean.
 */
package za.co.calratro.cmdq_automation_testing_core.model.context;

import java.io.StringWriter;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.csv.CSVRecord;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.support.rowset.SqlRowSet;

import za.co.calratro.cmdq_automation_testing_core.service.Diff;

/**
 * Keeps track of several elements during the testing run.
 */
@Data
@Slf4j
public class TestCaseObject {
    /**
     * The trailing colon in each placeholder makes the field an empty string when the property is
     * missing, instead of failing startup.
     */
    @Value("${test.environment:}")
    private String testEnvironment;
    @Value("${product:}")
    private String productUnderTest;
    @Value("${service.under.test:}")
    private String serviceUnderTest;

    @Value("${test.data.root.path:}")
    private String testDataParentPath;
    private Path testDataSheetCsvPath;
    private Map<String, Path> testDataSheetCsvPathMap;
    private int testDataSheetCsvRowIndex;
    private CSVRecord testInputDataCsvRecord;
    private Set<String> allCSVColumnHeaders;
    private String testCaseDescription;

    private String mainTestResultsResourcesDirectory;
    private String tagName;
    private String resourceFileName;

    private Map<String, SqlRowSet> databaseResultsSetMap;
    private StringWriter databaseQueryStatements;

    private Diff testResults;
    private List<Diff> testResultsList;
    private StringWriter assertionFailures;

    private String datasurceName;
    private StringBuilder scenarioStepTextForLogging;

    private Path webDriverElementListCsvPath;

}
