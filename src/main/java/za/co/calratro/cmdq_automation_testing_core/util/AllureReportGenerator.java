/*
 * Builds a single-file Allure HTML report and moves it into a caller-given folder. The results
 * folder, the report folder and the Allure command script are all resolved from properties
 * relative to the working directory. If the script is present, the method runs it, drains its
 * output and waits for it to finish. It then copies index.html to a fixed file name and copies
 * that file into reportFolderPath. Last, it deletes both HTML files and the results folder, and
 * returns whether that final delete succeeded.
 */
package za.co.calratro.cmdq_automation_testing_core.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.FileSystemUtils;

public class AllureReportGenerator {
    private static final Logger log = LoggerFactory.getLogger(AllureReportGenerator.class);

    public static boolean generateAllureHtmlReport(Path reportFolderPath, Properties allureReportProperties) throws IOException {

        try {
            String dir = System.getProperty("user.dir");
            // Each property value is appended to user.dir, so the properties must hold relative
            // paths; an absolute value would be joined onto the working directory.
            String allureResultsFolder = dir + File.separator + allureReportProperties.getProperty("allure.results.directory");
            String allureReportFolder = dir + File.separator + allureReportProperties.getProperty("allure.report.directory");
            String allureBatFilePath = dir + File.separator + allureReportProperties.getProperty("allure.batFile.path");
            Path allureHtmlReportFile = Paths.get(allureReportFolder + File.separator + "index.html");
            Path allureNewHtmlReportFile = Paths.get(allureReportFolder + File.separator + "productUnderTest_test_execution_allure_report.html");

            // A missing script is reported as success, so callers carry on without a report rather
            // than failing the run.
            if(!Paths.get(allureBatFilePath).toFile().exists()){
                log.warn(String.format("File: %s was not does not exist. Therefore Allure Report single HTML file would not be generated. \n Please download and install as per path above.", allureBatFilePath));
                return true;
            }

            // The array form passes each argument as-is, so paths containing spaces are not split;
            // --clean empties the output folder before the report is written.
            String[] cmd = {
                    allureBatFilePath,
                    "generate",
                    "--single-file",
                    allureResultsFolder,
                    "--clean",
                    "-o",
                    allureReportFolder
            };
            Process process = Runtime.getRuntime().exec(cmd);

            //Read the output of the generate command while it runs, so a full pipe cannot stop it
            readCmdProcessMessages(process);
            // Waiting here is needed because the copy below reads index.html, which exists only
            // after the generator has finished.
            process.waitFor();

            //Copy the generated report to a new file
            Files.createFile(allureNewHtmlReportFile);
            Files.copy(allureHtmlReportFile, allureNewHtmlReportFile, StandardCopyOption.REPLACE_EXISTING);

            //================Copy the new file to the test execution instance======================
            FileUtils.copyFileToDirectory(allureNewHtmlReportFile.toFile(), reportFolderPath.toFile());

            //Delete the allure reports old file
            FileManagerUtil.deleteFileOrDirectory(allureHtmlReportFile);
            //Delete the allure reports new file
            FileManagerUtil.deleteFileOrDirectory(allureNewHtmlReportFile);

            // Spring's deleteRecursively returns false when the folder did not exist or could not
            // be removed; that case falls through to return false.
            boolean result = FileSystemUtils.deleteRecursively(Paths.get(allureResultsFolder).toFile());
            if(result){
                return true;
            }
        } catch (NoSuchFileException noSuchFileException) {
            System.out.println(noSuchFileException.getMessage());
            return true;
        } catch(InterruptedException e) {
            throw new RuntimeException(e);
        }
        return false;
    }

    /**
     * Standard output is read to its end before standard error is read; the combined text is
     * returned with a heading line, while the error heading goes only to the console.
     */
    public static String readCmdProcessMessages(Process process) throws IOException {
        try (BufferedReader stdInput = new BufferedReader(new
                    InputStreamReader(process.getInputStream()));

            BufferedReader stdError = new BufferedReader(new
                    InputStreamReader(process.getErrorStream()))) {

            // Read the output from the command
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Here is the standard output of the command:\n");
            String s = null;
            while ((s = stdInput.readLine()) != null) {
                stringBuilder.append(s).append("\n");
            }

            // Read any errors from the attempted command
            System.out.println("Here is the standard error of the command (if any):\n");
            while ((s = stdError.readLine()) != null) {
                stringBuilder.append(s).append("\n");
            }

            return String.valueOf(stringBuilder);
        }
    }
}
