/*
 * Builds the capabilities for launching an installed iOS app through XCUITest. getCapabilities()
 * writes the injected udid, bundle id, device, platform and alert setting into the options that
 * the XCUITest parent created. It then merges them into the bean's map and returns it. The device
 * values also reach the map through the base init method, and the merge overwrites those entries
 * with these fields' values.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver.capabilities.ios;

import org.openqa.selenium.MutableCapabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;

import za.co.calratro.cmdq_automation_testing_core.annotation.TestScope;

@TestScope
@Qualifier("applicationXCUITestIosAppiumDriveDesiredCapabilities")
@PropertySource("classpath:application-ios.yml")
public class ApplicationXCUITestIosAppiumDriveDesiredCapabilities extends XCUITestIosAppiumDriveDesiredCapabilities {

    private static final Logger log = LoggerFactory.getLogger(ApplicationXCUITestIosAppiumDriveDesiredCapabilities.class);

    @Value("${appium.bundleId}")
    private String bundleId;
    /**
     * These fields hide the same-named ones in the base class and are injected separately from the
     * same keys, so both copies hold the same configured values.
     */
    @Value("${appium.device.name}")
    protected String deviceName;
    @Value("${appium.platform.name}")
    protected String platformName;
    @Value("${appium.platform.version}")
    protected String platformVersion;
    @Value("${appium.udid}")
    private String udid;
    @Value("${appium.ios.autoAcceptAlerts}")
    private boolean autoAcceptAlerts;

    @Override
    public MutableCapabilities getCapabilities() {

        options.setUdid(udid); // UDID for real devices
        options.setBundleId(bundleId); // Bundle identifier of your app
        options.setDeviceName(deviceName); // The device name
        options.setPlatformName(platformName); // e.g. iOS
        options.setPlatformVersion(platformVersion); // The version of your platform eg. 12 or 12.1
        options.setAutoAcceptAlerts(autoAcceptAlerts);

        this.capabilities.merge(options);

        log.info(capabilities.toString());
        System.out.println(capabilities.toString());

        return capabilities;
    }

}
