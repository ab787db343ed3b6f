/*
 * Defines a capabilities contract whose implementers return a MutableCapabilities map from
 * getCapabilities(). It also holds a shared map and default device, platform, udid and alert
 * values.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver.capabilities;

import org.openqa.selenium.MutableCapabilities;
import org.springframework.beans.factory.annotation.Value;

/**
 * The capabilities interface for the appium driver
 *
 */
public interface AppiumDrive2DesiredCapabilities {

    /**
     * Interface fields are implicitly public static final, so every implementer sees this one map.
     */
    MutableCapabilities capabilities = new MutableCapabilities();
    @Value("${appium.device.name}")
    String deviceName = null;
    @Value("${appium.platform.name}")
    String platformName = null;
    @Value("${appium.platform.version}")
    String platformVersion = null;
    @Value("${appium.udid}")
    String udid = null;
    @Value("${appium.ios.autoAcceptAlerts}")
    boolean autoAcceptAlerts=false;

    MutableCapabilities getCapabilities();

}
