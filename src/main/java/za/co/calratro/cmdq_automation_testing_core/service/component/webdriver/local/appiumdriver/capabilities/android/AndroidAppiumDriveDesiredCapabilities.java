/*
 * Adds the Android reset and permission flags, read from application-android.yml, to the
 * capabilities map that the base bean creates and fills. Spring runs the base class's init method
 * first and then this one, so these three keys sit beside the device settings. Concrete subclasses
 * supply getCapabilities().
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver.capabilities.android;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver.capabilities.AppiumDriveDesiredCapabilities;

@LazyTestComponent
@Qualifier("androidAppiumDriveDesiredCapabilities")
@PropertySource("classpath:application-android.yml")
public abstract class AndroidAppiumDriveDesiredCapabilities extends AppiumDriveDesiredCapabilities {

    @Value("${appium.android.noReset}")
    private boolean noReset;
    @Value("${appium.android.fullReset}")
    private boolean fullReset;
    @Value("${appium.android.autoGrantPermissions}")
    private boolean autoGrantPermissions;

    /**
     * Runs once the @Value fields are injected, after the base class's init method, so these keys
     * join the map it filled.
     */
    @PostConstruct
    public void initAndroidCapabilities() {
        // These keys are written without the "appium:" prefix that the base class uses for its own
        // entries, and each boolean goes in as injected.
        capabilities.setCapability("noReset", noReset);
        capabilities.setCapability("fullReset", fullReset);
        capabilities.setCapability("autoGrantPermissions", autoGrantPermissions);
    }

}
