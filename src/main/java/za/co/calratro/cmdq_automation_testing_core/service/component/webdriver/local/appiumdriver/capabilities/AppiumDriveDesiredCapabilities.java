package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver.capabilities;

import jakarta.annotation.PostConstruct;

import java.util.Objects;

import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;

/**
 * Base for all Appium capability beans: builds one DesiredCapabilities map that subclass init
 * methods, constructors and getCapabilities() then extend.
 */
@LazyTestComponent
public abstract class AppiumDriveDesiredCapabilities {

    private static final Logger log = LoggerFactory.getLogger(AppiumDriveDesiredCapabilities.class);

    @Value("${appium.device.name}")
    protected String deviceName;
    @Value("${appium.platform.name}")
    protected String platformName;
    @Value("${appium.platform.version}")
    protected String platformVersion;
    @Value("${appium.udid}")
    private String udid;
    /**
     * Initialised at declaration, so the map exists before every constructor and init method
     * writes to it.
     */
    protected MutableCapabilities capabilities = new DesiredCapabilities();

    /**
     * Runs once the @Value fields are injected, before the init methods of subclasses.
     */
    @PostConstruct
    public void initAppiumCapabilities() {
        // Non-standard W3C capabilities need a vendor prefix such as "appium:", or Selenium refuses
        // the new session; the settings key sets an Appium settings entry.
        capabilities.setCapability("appium:deviceName", deviceName);
        capabilities.setCapability("appium:settings[ignoreUnimportantViews]", true);
        // Platform name, version and udid are added only when non-null, so a missing value leaves
        // the key out instead of storing null.
        if (Objects.nonNull(platformName)) {
            capabilities.setCapability("platformName", platformName);
        }
        if (Objects.nonNull(platformVersion)) {
            capabilities.setCapability("appium:platformVersion", platformVersion);
        }
        if (Objects.nonNull(udid)) {
            capabilities.setCapability("appium:udid", udid);
        }
    }

    /**
     * Each concrete driver type builds its final capability map here.
     */
    public abstract MutableCapabilities getCapabilities();

}
