/*
 * Builds the capabilities for driving a mobile browser on iOS through XCUITest. getCapabilities()
 * sets the injected browser name and the autoWebview flag on the options that the XCUITest parent
 * created. It then merges those options into the bean's map and returns it.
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
@Qualifier("webBrowserXCUITestIosAppiumDriveDesiredCapabilities")
@PropertySource("classpath:application-ios.yml")
public class WebBrowserXCUITestIosAppiumDriveDesiredCapabilities extends XCUITestIosAppiumDriveDesiredCapabilities {

    private static final Logger log = LoggerFactory.getLogger(WebBrowserXCUITestIosAppiumDriveDesiredCapabilities.class);

    @Value("${appium.ios.browserName}")
    private String browserName;

    @Override
    public MutableCapabilities getCapabilities() {

        options.withBrowserName(browserName);

        // Both settings are rewritten on every call, so calling getCapabilities() again returns
        // the same map contents.
        options.setAutoWebview(true);

        this.capabilities.merge(options);

        log.info(capabilities.toString());
        System.out.println(capabilities.toString());

        return capabilities;
    }

}
