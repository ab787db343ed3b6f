/*
 * Creates a generic AppiumDriver from the server URL and an injected capabilities bean. It also
 * offers a helper that writes the device name, platform name, platform version and reset flags
 * into a DesiredCapabilities object. Unlike the Android and iOS instances, this class builds its
 * driver in the no-argument create, and create(String) returns null.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver;

import io.appium.java_client.AppiumDriver;

import java.net.MalformedURLException;
import java.net.URL;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyAutowired;
import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveInstance;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver.capabilities.AppiumDriveDesiredCapabilities;

@LazyTestComponent
@Qualifier("appiumDriverInstance")
public class AppiumDriverInstance implements WebDriveInstance {

    @Value("${appium.server.url}")
    private String appiumUrl;

    @Value("${appium.device.name}")
    private String deviceName;

    @Value("${appium.platform.name}")
    private String platformName;

    @Value("${appium.platform.version}")
    private String platformVersion;

    @LazyAutowired
    private AppiumDriveDesiredCapabilities appiumDriveDesiredCapabilities;

    @Override
    public WebDriver create() throws MalformedURLException {
        // Parses the URL again on each call, so a malformed appium.server.url throws
        // MalformedURLException here.
        return new AppiumDriver(new URL(appiumUrl), appiumDriveDesiredCapabilities.getCapabilities());
    }

    @Override
    public AppiumDriver create(String applicationType) throws MalformedURLException {
        return null;
    }

    /**
     * Sets the basic device, platform and reset capabilities.
     * @param caps the capabilities to fill in
     */
    public void setAppiumDriverCapabilities(DesiredCapabilities caps) {
        caps.setCapability("deviceName", deviceName);
        caps.setCapability("platformName", platformName);
        caps.setCapability("platformVersion", platformVersion);
        // With noReset true and fullReset false, Appium keeps the app and its data on the device
        // between sessions.
        caps.setCapability("noReset", true);
        caps.setCapability("fullReset", false);
    }
}
