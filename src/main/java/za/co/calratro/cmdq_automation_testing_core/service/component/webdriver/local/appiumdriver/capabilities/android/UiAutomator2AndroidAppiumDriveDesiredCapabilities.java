/*
 * Creates the UiAutomator2Options that concrete Android subclasses fill in and merge into the map
 * they return. The init method runs after the base class's, so the map already holds the device
 * settings. It adds one key to the map, builds the options with reset flags and timeouts, and then
 * copies the whole map into the options.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver.capabilities.android;

import io.appium.java_client.android.options.UiAutomator2Options;

import jakarta.annotation.PostConstruct;

import java.time.Duration;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver.capabilities.AppiumDriveDesiredCapabilities;

@LazyTestComponent
@Qualifier("uiAutomator2AndroidAppiumDriveDesiredCapabilities")
@PropertySource("classpath:application-android.yml")
public abstract class UiAutomator2AndroidAppiumDriveDesiredCapabilities extends AppiumDriveDesiredCapabilities {

    @Value("${appium.android.noReset}")
    private boolean noReset;
    @Value("${appium.android.fullReset}")
    private boolean fullReset;
    @Value("${appium.android.autoGrantPermissions}")
    private boolean autoGrantPermissions;

    protected UiAutomator2Options options;

    /**
     * Runs once the @Value fields are injected, after the base class's init method.
     */
    @PostConstruct
    public void initUiAutomator2Options() {

        // Put into the map before the merge below, so the options receive it too.
        capabilities.setCapability("appium:disableIdLocatorAutocompletion", true);

        // Options stay null until this runs, and subclasses use options in getCapabilities(), so
        // they depend on this init having happened.
        options = new UiAutomator2Options();
        options.setNoReset(noReset);
        options.setFullReset(fullReset);
        options.setAutoGrantPermissions(autoGrantPermissions);
        options.setEventTimings(true);
        options.setPrintPageSourceOnFindFailure(true);

        options.setNewCommandTimeout(Duration.ofSeconds(30));
        options.setUiautomator2ServerReadTimeout(Duration.ofSeconds(30));
        options.setUiautomator2ServerLaunchTimeout(Duration.ofSeconds(60));
        options.setUiautomator2ServerInstallTimeout(Duration.ofSeconds(180));

        // Copies every map entry, including the base init's device settings and the key added
        // above, into the options.
        options.merge(capabilities);

    }

}
