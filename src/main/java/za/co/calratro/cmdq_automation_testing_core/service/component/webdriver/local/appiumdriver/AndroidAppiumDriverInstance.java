/*
 * Builds Android Appium drivers against the configured Appium server and chooses the capabilities
 * by application type: one set for driving a browser, another for an installed application. Only
 * create(String) produces a driver; create() returns null. In WebDriverLocalManager, only the
 * "mobile" path of the overload that takes an application type calls create(applicationType).
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.AndroidDriver;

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
@Qualifier("androidAppiumDriverInstance")
@PropertySource("classpath:application-android.yml")
public class AndroidAppiumDriverInstance implements WebDriveInstance {

    @LazyAutowired
    @Qualifier("webBrowserUiAutomator2AndroidAppiumDriveDesiredCapabilities")
    private AppiumDriveDesiredCapabilities webBrowserUiAutomator2AndroidAppiumDriveDesiredCapabilities;

    @LazyAutowired
    @Qualifier("applicationUiAutomator2AndroidAppiumDriveDesiredCapabilities")
    private AppiumDriveDesiredCapabilities applicationUiAutomator2AndroidAppiumDriveDesiredCapabilities;

    /**
     * Holds the server address, which is parsed into a URL on each create. A malformed value
     * throws MalformedURLException to the caller.
     */
    @Value("${appium.server.url}")
    private String appiumUrl;

    @Override
    public AppiumDriver create() throws MalformedURLException {
        return null;
    }

    @Override
    public AppiumDriver create(String applicationType) throws MalformedURLException {
        AndroidDriver driver;
        // Upper-cases the type first, so "browser" and "Browser" both match BROWSER. A null type
        // throws NullPointerException, and any other value returns null without starting a
        // session.
        switch (applicationType.toUpperCase()) {
            case "BROWSER":
                driver = new AndroidDriver(new URL(appiumUrl), webBrowserUiAutomator2AndroidAppiumDriveDesiredCapabilities.getCapabilities());
                break;
            case "APPLICATION":
                driver = new AndroidDriver(new URL(appiumUrl), applicationUiAutomator2AndroidAppiumDriveDesiredCapabilities.getCapabilities());
                break;
            default:
                driver = null;
                break;
        }
        return driver;
    }
}
