package za.co.calratro.cmdq_automation_testing_core;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Joins the library as a test project does: a Spring Boot context over the library's package.
 */
@SpringBootApplication
public class LibraryTestApplication {
}
