/*
 * Builds iOS Appium drivers against the configured Appium server and chooses XCUITest capabilities
 * by application type: one set for browser testing, another for an installed application. create()
 * returns null, so a driver comes only from create(String), which is the call
 * WebDriverLocalManager makes on its "mobile" path.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.ios.IOSDriver;

import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyAutowired;
import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveInstance;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver.capabilities.AppiumDriveDesiredCapabilities;

@LazyTestComponent
@Qualifier("iosAppiumDriverInstance")
@PropertySource("classpath:application-ios.yml")
public class IosAppiumDriverInstance implements WebDriveInstance {

    /**
     * Holds the server address, parsed into a URL on each create. A malformed value throws
     * MalformedURLException.
     */
    @Value("${appium.server.url}")
    private String appiumUrl;

    @LazyAutowired
    @Qualifier("webBrowserXCUITestIosAppiumDriveDesiredCapabilities")
    private AppiumDriveDesiredCapabilities webBrowserXCUITestIosAppiumDriveDesiredCapabilities;

    @LazyAutowired
    @Qualifier("applicationXCUITestIosAppiumDriveDesiredCapabilities")
    private AppiumDriveDesiredCapabilities applicationXCUITestIosAppiumDriveDesiredCapabilities;

    @Override
    public AppiumDriver create() throws MalformedURLException {
        return null;
    }

    @Override
    public AppiumDriver create(String applicationType) throws MalformedURLException {
        IOSDriver driver;
        // Upper-cases the type, so "application" matches APPLICATION. A null type throws
        // NullPointerException, and any other value returns null without opening a session.
        switch (applicationType.toUpperCase()) {
            case "BROWSER":
                driver = new IOSDriver(new URL(appiumUrl), webBrowserXCUITestIosAppiumDriveDesiredCapabilities.getCapabilities());
                break;
            case "APPLICATION":
                driver = new IOSDriver(new URL(appiumUrl), applicationXCUITestIosAppiumDriveDesiredCapabilities.getCapabilities());
                break;
            default:
                driver = null;
                break;
        }
        return driver;
    }
}
