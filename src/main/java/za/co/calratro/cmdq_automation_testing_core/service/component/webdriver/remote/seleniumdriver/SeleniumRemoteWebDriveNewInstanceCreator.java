/*
 * Hands out the remote browser factory named by browser.name, mirroring the local creator but with
 * remote-qualified beans. The remote factory bean returns this creator for desktop devices, and
 * callers then call create on the instance it picks.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.remote.seleniumdriver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyAutowired;
import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveInstance;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.remote.RemoteWebDriveNewInstanceCreator;

@LazyTestComponent
@Qualifier("seleniumRemoteWebDriveNewInstanceCreator")
public class SeleniumRemoteWebDriveNewInstanceCreator implements RemoteWebDriveNewInstanceCreator {
    @Autowired
    private ApplicationContext context;

    /**
     * The same property chooses both local and remote browsers, so one setting covers both modes.
     */
    @Value("${browser.name}")
    private String browser;

    @LazyAutowired
    @Qualifier("chromeRemoteWebDriveInstance")
    private WebDriveInstance chromeRemoteWebDriveInstance;

    @LazyAutowired
    @Qualifier("firefoxRemoteWebDriveInstance")
    private WebDriveInstance firefoxRemoteWebDriveInstance;

    @LazyAutowired
    @Qualifier("edgeRemoteWebDriveInstance")
    private WebDriveInstance edgeRemoteWebDriveInstance;

    @Override
    public WebDriveInstance getWebDriveNewInstanceCreator() {
        // Matching is exact and case-sensitive. For example, edge returns the Edge remote
        // instance, while EDGE or an unknown name returns null.
        return switch (browser) {
            case "chrome" -> chromeRemoteWebDriveInstance;
            case "firefox" -> firefoxRemoteWebDriveInstance;
            case "edge" -> edgeRemoteWebDriveInstance;
            default -> null;
        };
    }
}
