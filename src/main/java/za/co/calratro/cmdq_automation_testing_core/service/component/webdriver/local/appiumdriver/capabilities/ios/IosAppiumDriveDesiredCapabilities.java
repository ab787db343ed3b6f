/*
 * Puts the disableIdLocatorAutocompletion setting into the map of every iOS capability bean, so
 * XCUITest subclasses pick it up when they copy the map.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver.capabilities.ios;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

import za.co.calratro.cmdq_automation_testing_core.annotation.TestScope;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver.capabilities.AppiumDriveDesiredCapabilities;

@TestScope
@Qualifier("iosAppiumDriveDesiredCapabilities")
public abstract class IosAppiumDriveDesiredCapabilities extends AppiumDriveDesiredCapabilities {

    @Value("${appium.ios.autoAcceptAlerts}")
    private boolean autoAcceptAlerts;

    /**
     * Runs at construction, before injection and before the base init method, and writes into the
     * map that the base field initialiser created.
     */
    public IosAppiumDriveDesiredCapabilities() {
        capabilities.setCapability("appium:disableIdLocatorAutocompletion", true);
    }

}
