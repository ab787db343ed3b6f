/*
 * Adds WebDriver state to the shared test context: a local driver manager and the element rows
 * read from CSV. The class is test-scoped under the qualifier webDriverTestContext and inherits
 * init and the checked path setters.
 */
package za.co.calratro.cmdq_automation_testing_core.model.context;

import java.util.List;

import lombok.Data;

import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;

import za.co.calratro.cmdq_automation_testing_core.annotation.TestScope;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriverLocalManager;

@Data
@TestScope
@Qualifier("webDriverTestContext")
public class WebDriverTestContext extends TestContext {
    private static final Logger log = LoggerFactory.getLogger(WebDriverTestContext.class);

    private WebDriverLocalManager webDriverLocalManager;
    private List<CSVRecord> webElementsRecords;
}
