/*
 * Returns a remote Selenium instance for the configured browser name and fetches it from the
 * Spring context on every call instead of holding it in a field. The browser name is read from the
 * "browser" property.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveInstance;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.remote.RemoteWebDriveNewInstanceCreator;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.remote.seleniumdriver.ChromeRemoteWebDriveInstance;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.remote.seleniumdriver.FirefoxRemoteWebDriveInstance;

@LazyTestComponent
@Qualifier("appiumRemoteWebDriveNewInstanceCreator")
public class AppiumRemoteWebDriveNewInstanceCreator implements RemoteWebDriveNewInstanceCreator {

    @Autowired
    private ApplicationContext context;

    @Value("${browser}")
    private String browser;

    @Override
    public WebDriveInstance getWebDriveNewInstanceCreator() {

        // The match is case-sensitive: only "chrome" and "firefox" return an instance, and
        // "Chrome" or an unknown name returns null. Because getBean runs on every call, whether
        // the same instance comes back depends on that bean's scope.
        switch (browser) {
            case "chrome":
                return context.getBean(ChromeRemoteWebDriveInstance.class);
            case "firefox":
                return context.getBean(FirefoxRemoteWebDriveInstance.class);
            case "edge":
                // no remote instance for Edge, falls through to null
            default:
                return null;
        }
    }
}
