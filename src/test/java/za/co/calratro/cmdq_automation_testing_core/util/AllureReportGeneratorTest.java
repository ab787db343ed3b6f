/*
 * Runs AllureReportGenerator with properties that point at a scratch folder under target, and
 * checks three outcomes. A real command line turns one results file into a single HTML file and
 * removes its inputs. A script that prints a lot of output still finishes within a time limit. A
 * command-line path that does not exist returns true and writes nothing.
 */
package za.co.calratro.cmdq_automation_testing_core.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

/**
 * The single-file Allure report, built by npm's allure-commandline from Allure results.
 */
class AllureReportGeneratorTest {

    private static final Path WORK = Path.of("target", "allure-test");

    /**
     * Both folders sit under WORK, so every file these tests make stays in the one place that the
     * first test clears.
     */
    static Properties allureProperties(String commandLine) {
        Properties properties = new Properties();
        properties.setProperty("allure.results.directory", WORK.resolve("results").toString());
        properties.setProperty("allure.report.directory", WORK.resolve("report").toString());
        properties.setProperty("allure.batFile.path", commandLine);
        return properties;
    }

    @Test
    void resultsBecomeOneHtmlReportInTheReportFolder() throws Exception {
        // Clears earlier runs, since the checks below expect the results folder and
        // report/index.html to be gone afterwards.
        FileSystemUtils.deleteRecursively(WORK);
        Files.createDirectories(WORK.resolve("results"));
        // One finished, passed result in Allure's JSON result format, enough to produce a report.
        Files.writeString(WORK.resolve("results/5a1e-result.json"), "{\"uuid\":\"5a1e\",\"name\":\"Customer lookup\","
                + "\"fullName\":\"demo.CustomerLookup\",\"status\":\"passed\",\"stage\":\"finished\",\"start\":1700000000000,\"stop\":1700000001500}");
        Path reportFolder = Files.createDirectories(WORK.resolve("test-output"));

        assertThat(AllureReportGenerator.generateAllureHtmlReport(reportFolder, allureProperties("node_modules/.bin/allure"))).isTrue();

        // The fixed name of the file that the generator writes into the given folder.
        Path report = reportFolder.resolve("productUnderTest_test_execution_allure_report.html");
        assertThat(report).isRegularFile();
        assertThat(Files.readString(report)).contains("<html").contains("Allure Report");
        assertThat(WORK.resolve("results")).doesNotExist();
        assertThat(WORK.resolve("report/index.html")).doesNotExist();
    }

    @Test
    void aCommandLineThatPrintsMuchIsReadWhileItRuns() throws Exception {
        Path reportFolder = Files.createDirectories(WORK.resolve("noisy"));
        // The script prints 100000 lines and then writes index.html into the folder given as its
        // sixth argument, which the generator copies to the report file. If that output were not
        // read while the script runs, a full pipe could stall it.
        Path commandLine = Files.writeString(WORK.resolve("noisy-allure"),
                "#!/bin/sh\nseq 100000\nmkdir -p \"$6\" && echo '<html>' > \"$6/index.html\"\n");
        commandLine.toFile().setExecutable(true);
        // Aborts the run if it has not finished within 30 seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () ->
                AllureReportGenerator.generateAllureHtmlReport(reportFolder, allureProperties(commandLine.toString())));
        assertThat(reportFolder.resolve("productUnderTest_test_execution_allure_report.html")).hasContent("<html>");
    }

    @Test
    void aMissingCommandLineSkipsTheReport() throws Exception {
        Path reportFolder = Files.createDirectories(WORK.resolve("skipped"));
        // A missing command line still counts as success, and the folder stays empty.
        assertThat(AllureReportGenerator.generateAllureHtmlReport(reportFolder, allureProperties("tools/absent/allure"))).isTrue();
        assertThat(reportFolder).isEmptyDirectory();
    }
}
