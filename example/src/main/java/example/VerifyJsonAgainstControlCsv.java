/*
 * Starts a Spring Boot context over the library package and takes its Verifier bean. It gives the
 * Verifier an assertion context built from a CSV control file and an inline JSON answer, then
 * prints each field's outcome and a summary. Try-with-resources closes the context once printing
 * ends, so every bean is shut down when main returns.
 */
package example;

import java.nio.file.Path;
import java.util.Set;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.model.database.SearchColumn;
import za.co.calratro.cmdq_automation_testing_core.service.Diff;
import za.co.calratro.cmdq_automation_testing_core.service.Verifier;

/**
 * A test project in one class: it scans the library into a Spring Boot context and verifies a
 * service's JSON answer against the control CSV row of customer C-1.
 */
@SpringBootApplication(scanBasePackages = "za.co.calratro.cmdq_automation_testing_core")
public class VerifyJsonAgainstControlCsv {

    public static void main(String[] args) throws Exception {
        String testJson = """
                {"customer": {"customerId": "C-1", "name": "Thandi Nkosi", "city": "Durban", "balance": 1500.5}}""";

        // The args are passed on to SpringApplication, so command-line property overrides such as
        // --name=value reach the library's beans.
        try (ConfigurableApplicationContext context = SpringApplication.run(VerifyJsonAgainstControlCsv.class, args)) {
            Verifier verifier = context.getBean(Verifier.class);
            // The context has to be set before verify is called. The search column selects the
            // control row whose customerId is C-1, and the empty set names no field to exclude.
            verifier.setAssertionTestContext(AssertionTestContext.builder()
                    .controlCsvSourcePath(Path.of("data", "expected-customers.csv"))
                    .csvSearchCriteria(new SearchColumn("customerId", "C-1"))
                    .testSourceJson(testJson)
                    .fieldsToExclude(Set.of())
                    .resultsId("example-1")
                    .build());

            Diff diff = verifier.verify();
            // The format pads the field name to 12 characters and each value to 14, so short
            // values line up in columns while longer ones push the rest of the line along.
            diff.getAssertionResults().forEach(result -> System.out.printf("%-12s expected=%-14s actual=%-14s %s%n",
                    result.getFieldName(), result.getExpectedValue(), result.getActualValue(), result.getTestStatus()));
            System.out.println(diff.hasDifference() ? "Differences found:\n" + diff.getAssertionErrorMessages() : "No differences found.");
        }
    }
}
