/*
 * Builds the capabilities for driving a mobile browser on Android through UiAutomator2.
 * getCapabilities() adds the injected browser name to the options that the parent init method
 * built. It then returns the bean's map with those options merged in. The parent init must have
 * run first, since options is created there.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver.capabilities.android;

import org.openqa.selenium.MutableCapabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;

@LazyTestComponent
@Qualifier("webBrowserUiAutomator2AndroidAppiumDriveDesiredCapabilities")
@PropertySource("classpath:application-android.yml")
public class WebBrowserUiAutomator2AndroidAppiumDriveDesiredCapabilities extends UiAutomator2AndroidAppiumDriveDesiredCapabilities {

    private static final Logger log = LoggerFactory.getLogger(WebBrowserUiAutomator2AndroidAppiumDriveDesiredCapabilities.class);

    @Value("${appium.android.browserName}")
    private String browserName;

    @Override
    public MutableCapabilities getCapabilities() {


        // Each call rewrites the same key, so repeated calls give the same map contents.
        options.withBrowserName(browserName);

        // Copies options, including the values set in the parent init method, into the returned
        // map.
        this.capabilities.merge(options);

        log.info(capabilities.toString());
        System.out.println(capabilities.toString());

        return capabilities;
    }
}
