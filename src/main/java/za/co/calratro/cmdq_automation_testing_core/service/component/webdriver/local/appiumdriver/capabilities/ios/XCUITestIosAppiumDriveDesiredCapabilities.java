package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver.capabilities.ios;

import io.appium.java_client.ios.options.XCUITestOptions;

import org.springframework.beans.factory.annotation.Value;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;

/**
 * XCUITest layer that keeps an XCUITestOptions for subclasses to fill.
 */
@LazyTestComponent
public abstract class XCUITestIosAppiumDriveDesiredCapabilities extends IosAppiumDriveDesiredCapabilities {

    @Value("${appium.ios.autoAcceptAlerts}")
    private boolean autoAcceptAlerts;
    protected XCUITestOptions options;

    public XCUITestIosAppiumDriveDesiredCapabilities() {
        options = new XCUITestOptions();
        // Takes in what the iOS constructor put in the map; the base init method adds the device
        // settings to the map after injection, and getCapabilities() merges the options into it.
        options.merge(capabilities);
    }

}
