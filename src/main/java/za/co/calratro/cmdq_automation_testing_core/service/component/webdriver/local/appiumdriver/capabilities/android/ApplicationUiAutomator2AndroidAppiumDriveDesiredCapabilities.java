/*
 * Builds the capabilities for launching an installed Android app through UiAutomator2.
 * getCapabilities() writes the injected app path, device values, reset flags, timeouts and launch
 * settings into the UiAutomator2Options that the parent init method created. It then merges those
 * options into the bean's capabilities map and returns that map. The parent init must have run
 * first, or options is still null.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver.capabilities.android;

import java.time.Duration;
import java.util.Objects;

import org.openqa.selenium.MutableCapabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;

@LazyTestComponent
@Qualifier("applicationUiAutomator2AndroidAppiumDriveDesiredCapabilities")
@PropertySource("classpath:application-android.yml")
public class ApplicationUiAutomator2AndroidAppiumDriveDesiredCapabilities extends UiAutomator2AndroidAppiumDriveDesiredCapabilities {

    private static final Logger log = LoggerFactory.getLogger(ApplicationUiAutomator2AndroidAppiumDriveDesiredCapabilities.class);

    /**
     * These fields hide the same-named ones in the base class and are injected separately from the
     * same keys. getCapabilities() reads these copies, while the base init method reads its own.
     */
    @Value("${appium.device.name}")
    protected String deviceName;
    @Value("${appium.platform.name}")
    protected String platformName;
    @Value("${appium.platform.version}")
    protected String platformVersion;
    @Value("${appium.udid}")
    private String udid;
    @Value("${appium.android.noReset}")
    private boolean noReset;
    @Value("${appium.android.fullReset}")
    private boolean fullReset;
    @Value("${appium.android.autoGrantPermissions}")
    private boolean autoGrantPermissions;

    @Value("${appium.android.app}")
    private String appPath;
    @Value("${appium.android.appPackage}")
    private String appPackage;
    @Value("${appium.android.appActivity}")
    private String appActivity;

    @Override
    public MutableCapabilities getCapabilities() {

        // Writes to the options built in the parent init method; any key set again here replaces
        // the parent's value.
        options.setApp(appPath);
        options.setDeviceName(deviceName);
        options.setPlatformName(platformName);
        options.setPlatformVersion(platformVersion);
        options.setUdid(udid);
        options.setNoReset(noReset);
        options.setFullReset(fullReset);
        options.setAutoGrantPermissions(autoGrantPermissions);
        options.setCapability("noSign", true);
        options.setEventTimings(true);
        options.setPrintPageSourceOnFindFailure(true);

        // Repeats the parent's timeouts with the same values: 30 s for new commands, 30 s for
        // server reads, 60 s for server launch and 180 s for server install.
        options.setNewCommandTimeout(Duration.ofSeconds(30));
        options.setUiautomator2ServerReadTimeout(Duration.ofSeconds(30));
        options.setUiautomator2ServerLaunchTimeout(Duration.ofSeconds(60));
        options.setUiautomator2ServerInstallTimeout(Duration.ofSeconds(180));

        options.setCapability("waitForIdleTimeout", 0);
        options.setCapability("disableWindowAnimation", true);

        options.setCapability("autoLaunch", true);

        // Package and activity are set only when they are injected non-null, so an absent value
        // adds no entry and leaves the options otherwise unchanged.
        if (Objects.nonNull(appPackage)){
            options.setAppPackage(appPackage);
        }

        if (Objects.nonNull(appActivity)){
            options.setAppActivity(appActivity);
        }

        this.capabilities.merge(options);

        log.info(capabilities.toString());
        System.out.println(capabilities.toString());

        return capabilities;
    }

}
