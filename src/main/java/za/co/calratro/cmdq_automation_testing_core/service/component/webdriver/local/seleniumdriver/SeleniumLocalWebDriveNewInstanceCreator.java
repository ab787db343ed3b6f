/*
 * Hands out the local browser factory named by the browser.name property, and callers then call
 * create on the returned instance to get a driver. The three factories are injected under fixed
 * qualifiers. The switch only chooses among them and builds nothing itself.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.seleniumdriver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Primary;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyAutowired;
import za.co.calratro.cmdq_automation_testing_core.annotation.TestScope;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveInstance;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.LocalWebDriveNewInstanceCreator;

@TestScope
@Primary
@Qualifier("seleniumLocalWebDriveNewInstanceCreator")
public class SeleniumLocalWebDriveNewInstanceCreator implements LocalWebDriveNewInstanceCreator {
    @Autowired
    private ApplicationContext context;

    /**
     * Read once when the bean is built; it is expected to be chrome, firefox or edge.
     */
    @Value("${browser.name}")
    private String browser;

    @LazyAutowired
    @Qualifier("chromeWebDriveInstance")
    private WebDriveInstance chromeWebDriveInstance;

    @LazyAutowired
    @Qualifier("firefoxWebDriveInstance")
    private WebDriveInstance firefoxWebDriveInstance;

    @LazyAutowired
    @Qualifier("edgeWebDriveInstance")
    private WebDriveInstance edgeWebDriveInstance;

    @Override
    public WebDriveInstance getWebDriveNewInstanceCreator() {
        // Matching is exact and case-sensitive, so Chrome or any unknown name reaches the default
        // and returns null.
        return switch (browser) {
            case "chrome" -> chromeWebDriveInstance;
            case "firefox" -> firefoxWebDriveInstance;
            case "edge" -> edgeWebDriveInstance;
            default -> null;
        };
    }
}
