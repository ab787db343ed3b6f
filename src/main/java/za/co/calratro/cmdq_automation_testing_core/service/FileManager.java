package za.co.calratro.cmdq_automation_testing_core.service;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.csv.CSVFormat;
import org.springframework.jdbc.support.rowset.SqlRowSet;

import za.co.calratro.cmdq_automation_testing_core.annotation.TestScope;
import za.co.calratro.cmdq_automation_testing_core.model.context.RestApiTestContext;
import za.co.calratro.cmdq_automation_testing_core.model.context.SoapWebServiceTestContext;
import za.co.calratro.cmdq_automation_testing_core.model.context.TestContext;

/**
 * Responsible for creating and writing to the reports target directory.
 *
 * @see java.nio.file.Path
 * @see java.nio.file.Paths
 * @see java.nio.file.Files
 * @see java.io.BufferedWriter
 */
@TestScope
@Data
@Slf4j
public class FileManager {

    /**
     * This is the folder path name of the reports.
     */
    public static String REPORT_FOLDER_TARGET_PATH = "";

    /**
     * The path of the eventual zip file of the reports.
     */
    public static String REPORT_FOLDER_ZIP_FILE_TARGET_PATH = "";


    /**
     * Writes the responses and requests for a REST or Soap test cases to the reports directory, to a single test
     * tag directory path.
     *
     * @param testContext This is the test context for a test case.
     */
    public void writeRequestAndResponseToFile(TestContext testContext) {
        // Contexts that are neither REST nor SOAP write nothing.
        if (testContext instanceof RestApiTestContext) {
            ((RestApiTestContext) testContext).getRestMessageContextMap().forEach((resourceKey, restMessageContext) -> {
                try {
                    // Every character other than a letter, digit, dot or hyphen becomes an
                    // underscore, so "GET /users?id=1" becomes "GET__users_id_1" and is usable as
                    // a directory and file name.
                    writeContentsToFile(testContext, resourceKey.replaceAll("[^a-zA-Z0-9.-]", "_"),
                            resourceKey.replaceAll("[^a-zA-Z0-9.-]", "_") + "_" + testContext.getResourceFileName().replaceAll("[^a-zA-Z0-9.-]", "_") + "_request.txt",
                            Objects.toString(restMessageContext.getRestRequestMessageContext().getBody(), ""));

                    writeContentsToFile(testContext, resourceKey.replaceAll("[^a-zA-Z0-9.-]", "_"),
                            resourceKey.replaceAll("[^a-zA-Z0-9.-]", "_") + "_" + testContext.getResourceFileName().replaceAll("[^a-zA-Z0-9.-]", "_") + "_response.txt",
                            restMessageContext.getResponseBodyAsString());
                } catch (IOException e) {
                    // The forEach lambda cannot throw a checked exception, so it is wrapped. The
                    // first failure stops the remaining entries from being written.
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            });
        } else if (testContext instanceof SoapWebServiceTestContext) {
            ((SoapWebServiceTestContext) testContext).getSoapMessageContextMap().forEach((resourceKey, soapMessageContext) -> {
                try {
                    // SOAP file names do not include the resource key. Files for different
                    // resources stay apart only through their per-resource subdirectory.
                    writeContentsToFile(testContext, resourceKey.replaceAll("[^a-zA-Z0-9.-]", "_"),
                            testContext.getResourceFileName().replaceAll("[^a-zA-Z0-9.-]", "_") + "_request.txt",
                            soapMessageContext.getRequestSoapMessageEnvelope());

                    writeContentsToFile(testContext, resourceKey.replaceAll("[^a-zA-Z0-9.-]", "_"),
                            testContext.getResourceFileName().replaceAll("[^a-zA-Z0-9.-]", "_") + "_response.txt",
                            soapMessageContext.getResponseSoapMessageEnvelope());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    /**
     * Writes the sql query results from the applicable database queries
     *
     * @param testContext the model containing the data on the applicable test case
     */
    public void writeDatabaseResultsToFile(TestContext testContext) {
        // Each entry produces its own CSV file, named after its resource key.
        testContext.getDatabaseResultsSetMap().forEach((resourceKey, sqlRowSet) -> {
            // first() returns false for an empty result set, so null and empty result sets produce
            // no CSV file.
            if (sqlRowSet != null && sqlRowSet.first()) {
                String[] columnHeaders = sqlRowSet.getMetaData().getColumnNames();
                List<String[]> resultsRecords = getDataAsArray(sqlRowSet, columnHeaders);

                try {
                    // The resource key's characters other than a letter, digit, dot or hyphen become
                    // underscores, as for REST files; the file name is used as it is.
                    String fileName = (resourceKey.replaceAll("[^a-zA-Z0-9.-]", "_") + "_" + testContext.getResourceFileName() + "_database_results.csv");
                    writeResultsToCsvFile(resultsRecords, columnHeaders, testContext, fileName);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * This will write a Map object to the provided CSV file path.
     *
     * @param targetCsvPath the path of the CSV file to write to
     * @param map           the map object to write to the provided csv file
     */
    public void writeMapObjectToCsvFile(Path targetCsvPath, Map<String, Object> map) {
        // Column order follows the map's iteration order. The map becomes a single data row under
        // the header.
        String[] columnHeaders = map.keySet().toArray(new String[0]);
        List<String[]> resultsRecords = getMapAsListStringArray(map, columnHeaders);

        try {
            writeDataToCsvFile(targetCsvPath, resultsRecords, columnHeaders);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This will write the test case assertion results to a CSV file within the test case test results for the specific tag.
     *
     * @param testContext the model holding the data on the applicable test case
     */
    public void writeTestAssertionResultsToFile(TestContext testContext) throws IOException {
        List<String[]> resultsRecords = new ArrayList<>();
        String[] columnNames = new String[]{};

        for (Diff diff : testContext.getTestResultsList()) {
            // Columns come from the first assertion result's own declared fields only, in the
            // order reflection returns them, which the JVM does not guarantee. An empty assertion
            // list makes get(0) throw.
            Field[] fields = diff.getAssertionResults().get(0).getClass().getDeclaredFields();
            String[] columnNamesTemp = new String[fields.length];

            for (int i = 0; i < fields.length; i++) {
                columnNamesTemp[i] = fields[i].getName();
            }

            resultsRecords.addAll(getDataAsArray(diff.getAssertionResults(), columnNamesTemp));
            columnNames = columnNamesTemp;
        }

        // When there are no records, no results file is written.
        if (resultsRecords.size() > 0) {
            String fileName = testContext.getResourceFileName() + "_results.csv";
            writeResultsToCsvFile(resultsRecords, columnNames, testContext, fileName);
        }
    }

    /**
     * Writes the contents of the Soap and Rest requests and responses files to the reports target directory.
     *
     * @param testContext                  This is the test context for a test case.
     * @param subTestResourcesDirectory    the sub directory for the resource within the test case output directory
     * @param fileName                     the specific file name to write to.
     * @param fileContents                 This is the request or response String content that is to be written to
     *                                     the file.
     */
    private void writeContentsToFile(TestContext testContext, String subTestResourcesDirectory,
                                     String fileName, String fileContents) throws IOException {
        // Build the file path from the test context's directories, tag name and test case description
        Path filePath = Paths.get(getFileTargetPath(
                subTestResourcesDirectory,
                testContext.getMainTestResultsResourcesDirectory(),
                testContext.getTagName().replaceAll("[^a-zA-Z0-9.-]", "_"),
                testContext.getTestCaseDescription(),
                fileName)
        );

        // Delegates to the public overload, which creates the directories before writing.
        writeContentsToFile(filePath, fileContents);
    }

    /**
     * This will write the passed in file contents to the passed in Path object.
     *
     * @param filePath     an object containing the complete file name to write to, to the targeted directory.
     * @param fileContents a string containing the contents to written to a file.
     * @throws IOException if an I/O error occurs writing to or creating the file.
     */
    public void writeContentsToFile(Path filePath, String fileContents) throws IOException {
        createDirectory(filePath);
        // With default options the file is created or truncated, so an existing file is
        // overwritten. Text is written as UTF-8.
        Files.writeString(filePath, fileContents);
    }

    /**
     * This will write the passed in results to the as a CSV file within the test case output directory.
     *
     * @param resultsRecords the list of String arrays containing the values to be written to the CSV file.
     * @param columnNames    the names if the columns on the csv file.
     * @param testContext    the model containing the data on the applicable test case.
     * @param fileName       this is the name of the file to name the applicable file.
     */
    private void writeResultsToCsvFile(List<String[]> resultsRecords, String[] columnNames, TestContext testContext, String fileName) throws IOException {
        // Build the file path from the test context's directories, tag name and test case description
        Path filePath = Paths.get(getFileTargetPath(
                null,
                testContext.getMainTestResultsResourcesDirectory(),
                testContext.getTagName().replaceAll("[^a-zA-Z0-9.-]", "_"),
                testContext.getTestCaseDescription(),
                fileName)
        );

        writeDataToCsvFile(filePath, resultsRecords, columnNames);
    }

    /**
     * Writes the data in the List as a CSV to the target filePath directory.
     *
     * @param filePath       the output filepath of the file to be written
     * @param resultsRecords the data records to be written to the output CSV file
     * @param columnNames    the column headers to be written to the CSV file
     * @throws IOException if a IO disk error occurs.
     */
    public void writeDataToCsvFile(Path filePath, List<String[]> resultsRecords, String[] columnNames) throws IOException {
        createDirectory(filePath);

        // The default options create or truncate the file and encode it as UTF-8. The header row
        // is always written, even when there are no records.
        try (BufferedWriter writer = Files.newBufferedWriter(filePath)) {
            writer.append(String.join(",", columnNames));
            writer.newLine();

            resultsRecords.forEach(record -> {
                // Null records are skipped without leaving a blank line. A value holding a comma,
                // quote or line break is quoted, as CSV readers expect.
                if (record != null) {
                    try {
                        writer.append(CSVFormat.DEFAULT.format((Object[]) record));
                        writer.newLine();
                    } catch (IOException e) {
                        // Wrapped because the lambda cannot throw IOException. The
                        // try-with-resources still closes the writer when this escapes.
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    }

    /**
     * Creates the target directory if the file does not exist.
     *
     * @param filePath a file path object that contains the target directory and file name.
     */
    private void createDirectory(Path filePath) throws IOException {
        // The parent directories are created only when the file is absent. The path must have a
        // parent, since a bare file name gives a null parent here.
        if (!filePath.toFile().exists()) {
            Files.createDirectories(filePath.getParent());
        }
    }

    /**
     * This will generate and return the target file path for outputting the Soap or Rest request and response string
     * data.
     *
     * @param resourceFileName                     this is the name of the target file
     * @param mainTestResultsResourcesDirectory    the main test results resources directory
     * @param subTestResourcesDirectory            the sub directory for the resource, may be null
     * @param testCaseOutputPath                   the output directory for the test case
     * @param testCaseDescription                  the description of the test case, used as a directory
     * @return fileFullTargetPath This will be the target path where the Soap request and response content will be
     * written
     */
    private String getFileTargetPath(String subTestResourcesDirectory, String mainTestResultsResourcesDirectory, String testCaseOutputPath, String testCaseDescription, String resourceFileName) {
        // No separator is added after this prefix, so the static report folder path must already
        // end with one, or its last segment runs into the next directory name.
        StringBuilder stringBuilder = new StringBuilder(REPORT_FOLDER_TARGET_PATH);

        // When the main results directory is null or empty, the sub directory, if any, takes its
        // place at the top of the path, once. For example, main "rest", tag "_smoke_test",
        // description "Login", sub "users" and file "x.txt" give the prefix followed by
        // "rest/_smoke_test/Login/users/x.txt".
        if (mainTestResultsResourcesDirectory != null && !mainTestResultsResourcesDirectory.isEmpty()) {
            stringBuilder.append(mainTestResultsResourcesDirectory).append(File.separator);
        } else if (subTestResourcesDirectory != null && !subTestResourcesDirectory.isEmpty()) {
            stringBuilder.append(subTestResourcesDirectory).append(File.separator);
            subTestResourcesDirectory = null;
        }

        if (testCaseOutputPath != null && !testCaseOutputPath.isEmpty()) {
            stringBuilder.append(testCaseOutputPath).append(File.separator);
        }

        if (testCaseDescription != null && !testCaseDescription.isEmpty()) {
            stringBuilder.append(testCaseDescription).append(File.separator);
        }

        if (subTestResourcesDirectory != null && !subTestResourcesDirectory.isEmpty()) {
            stringBuilder.append(subTestResourcesDirectory).append(File.separator);
        }

        stringBuilder.append(resourceFileName);

        return stringBuilder.toString();
    }

    /**
     * This will return the object  list as a list of String arrays.
     *
     * @param dataList    the object to be returned as a list of String arrays
     * @param columnNames the names if the columns on the csv file.
     * @return resultsRecords
     */
    public List<String[]> getDataAsArray(List<?> dataList, String[] columnNames) {
        List<String[]> resultsRecords = new ArrayList<>();
        dataList.forEach(o -> {
            String[] tempValues = new String[columnNames.length];
            for (int i = 0; i < tempValues.length; i++) {
                // A field missing from the whole class hierarchy yields null here, which is
                // written as an empty field.
                Object value = getValue(o, columnNames[i]);

                if (value != null) {
                    // Only the two-character sequence newline followed by carriage return is
                    // removed. "a\n\rb" becomes "ab", while "a\r\nb" or a lone "\n" stays as it
                    // is.
                    value = value.toString().replace("\n\r", "");
                    tempValues[i] = value.toString();
                } else {
                    tempValues[i] = "";
                }
            }

            resultsRecords.add(tempValues);
        });

        return resultsRecords;
    }

    /**
     * This will return the passed in SqlRowSet as a list of String values.
     *
     * @param sqlRowSet     this is the applicable SqlRowSet object to be transformed
     * @param columnHeaders this is a String array of the column headers that we want to extract details relating to
     * @return a List of String values corresponding to the SqlRowSet query result set
     */
    private List<String[]> getDataAsArray(SqlRowSet sqlRowSet, String[] columnHeaders) {
        List<String[]> resultsRecords = new ArrayList<>();

        // The cursor is moved back to the first row because the do-while reads the current row
        // before calling next(). This keeps the first row in the output whatever position the
        // caller left.
        sqlRowSet.first();

        do {
            String[] tempValues = new String[columnHeaders.length];
            for (int i = 0; i < tempValues.length; i++) {
                String columnName = columnHeaders[i];
                // Every column is read as text, and SQL NULL becomes an empty field.
                Object value = sqlRowSet.getString(columnName);

                if (value != null) {
                    tempValues[i] = value.toString();
                } else {
                    tempValues[i] = "";
                }
            }

            resultsRecords.add(tempValues);
        } while (sqlRowSet.next());

        return resultsRecords;
    }

    /**
     * This will return the passed in Map object as a list of String arrays.
     *
     * @param map           the map object to be returned as a List of String[] objects
     * @param columnHeaders the column headers to be written
     */
    private List<String[]> getMapAsListStringArray(Map<String, Object> map, String[] columnHeaders) {
        List<String[]> resultsRecords = new ArrayList<>();

        // One array holds all the values, so the result always has exactly one record.
        String[] tempValues = new String[columnHeaders.length];
        for (int i = 0; i < tempValues.length; i++) {
            String columnName = columnHeaders[i];
            Object value = map.get(columnName);

            if (value != null) {
                tempValues[i] = value.toString();
            } else {
                tempValues[i] = "";
            }
        }

        resultsRecords.add(tempValues);

        return resultsRecords;
    }

    /**
     * Get the field value from the object's class or one of its superclasses
     *
     * @param o         the object holding the specific object to extract the value on.
     * @param fieldName the name of the field on the object to extract the value of.
     * @return the value of the targeted field, or null if no such field exists.
     */
    private <V> V getValue(Object o, String fieldName) {
        // The search walks up from the runtime class, so inherited private fields resolve. A field
        // in a subclass hides a superclass field with the same name.
        Class<?> clazz = o.getClass();

        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return (V) field.get(o);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                // Any reflective failure other than a missing field, including a setAccessible
                // refusal, is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }

        return null;
    }
}
