/*
 * Holds the runtime state of one test in a test-scoped bean: injected settings, test-data CSV
 * paths and the current row, database results, and diff results. After property injection, init
 * works out the test-data root and the report folder. The two path setters resolve names against
 * that root, so they depend on init having run. Lombok @Data generates the other accessors, but it
 * skips the Path setters because String setters with the same names already exist.
 */
package za.co.calratro.cmdq_automation_testing_core.model.context;

import com.aventstack.extentreports.service.ExtentService;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;

import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.support.rowset.SqlRowSet;

import za.co.calratro.cmdq_automation_testing_core.annotation.TestScope;
import za.co.calratro.cmdq_automation_testing_core.service.Diff;
import za.co.calratro.cmdq_automation_testing_core.service.FileManager;

/**
 * This class keeps track of different runtime test data during test execution.
 */
@TestScope
@Data
public abstract class TestContext {
    private static final Logger log = LoggerFactory.getLogger(TestContext.class);
    /**
     * Each property defaults to an empty string, so a missing key never fails injection, and init
     * checks only the data root for emptiness.
     */
    @Value("${test.environment:}")
    private String testEnvironment;
    @Value("${product:}")
    private String productUnderTest;
    @Value("${service.under.test:}")
    private String serviceUnderTest;
    //Test Data Sheet (CSVs) fields
    @Value("${test.data.root.path:}")
    private String testDataParentPath;
    private Path testDataSheetCsvPath;
    private Map<String, Path> testDataSheetCsvPathMap;
    private int testDataSheetCsvRowIndex;
    private CSVRecord testInputDataCsvRecord;
    private Set<String> allCSVColumnHeaders;
    private String currentBalance;
    private String testCaseDescription;
    private String mainTestResultsResourcesDirectory;
    private String tagName;
    private String resourceFileName;
    private Map<String, SqlRowSet> databaseResultsSetMap;
    private StringWriter databaseQueryStatements;
    //Test results fields
    private Diff testResults;
    private List<Diff> testResultsList;
    private StringWriter assertionFailures;
    private String datasurceName;
    private StringBuilder scenarioStepTextForLogging;
    private Path webDriverElementListCsvPath;
    private List<Map<String, String>> testStepDataRecords;

    @PostConstruct
    public void init() {
        // This runs after @Value injection, so product and environment are already set. Unless
        // test.data.root.path is set, product "bank" and environment "qa" give
        // src/test/resources/bank/testdata/qa/ on Unix. The trailing separator lets the setters
        // append relative file names.
        if (testDataParentPath.isEmpty())
            testDataParentPath = "src/test/resources" + File.separator + productUnderTest + File.separator + "testdata" + File.separator + testEnvironment + File.separator;
        // This writes a static field on FileManager, so every context shares it and the last init
        // to run decides it. For example, a screenshot folder under reports with environment qa
        // gives reports/qa/.
        FileManager.REPORT_FOLDER_TARGET_PATH = Paths.get(ExtentService.getScreenshotFolderName())
                .getParent()
                .toString() + File.separator + testEnvironment + File.separator;
    }

    /**
     * The name is joined to the root by plain string concatenation, so a root set from properties
     * needs its own trailing separator. With the default root, accounts/deposit.csv resolves to
     * src/test/resources/bank/testdata/qa/accounts/deposit.csv. If the file is missing, this
     * throws and keeps the previous path.
     */
    public void setTestDataSheetCsvPath(String testDataSheetCsvPath) throws FileNotFoundException {
        var dataPath = Paths.get(testDataParentPath + testDataSheetCsvPath);
        if (!dataPath.toFile().exists()) {
            throw new FileNotFoundException("Request payload path not found");
        }
        this.testDataSheetCsvPath = dataPath;
    }

    /**
     * This resolves and checks the path the same way as the data-sheet setter, including the same
     * exception message on a missing file.
     */
    public void setWebDriverElementListCsvPath(String webDriverElementListCsvPath) throws FileNotFoundException {
        var dataPath = Paths.get(testDataParentPath + webDriverElementListCsvPath);
        if (!dataPath.toFile().exists()) {
            throw new FileNotFoundException("Request payload path not found");
        }
        this.webDriverElementListCsvPath = dataPath;
    }
}
