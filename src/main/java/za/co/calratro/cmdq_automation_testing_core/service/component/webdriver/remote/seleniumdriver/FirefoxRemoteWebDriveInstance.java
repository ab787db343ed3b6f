/*
 * Opens a headless Firefox session on the Selenium grid at selenium.grid.url and passes the
 * configured driver version to WebDriverManager. It follows the Edge remote steps: a fixed
 * headless flag, capability wrapping, then a remote create with no window or timeout changes. It
 * is marked primary among WebDriveInstance beans.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.remote.seleniumdriver;

import io.appium.java_client.AppiumDriver;
import io.github.bonigarcia.wdm.WebDriverManager;

import java.net.MalformedURLException;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Primary;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveInstance;

@LazyTestComponent
@Primary
@Qualifier("firefoxRemoteWebDriveInstance")
public class FirefoxRemoteWebDriveInstance implements WebDriveInstance {

    @Value("${firefox.driver.version}")
    private String driverVersion;
    @Value("${selenium.grid.url}")
    private String gridUrl;

    @Override
    public WebDriver create() {
        FirefoxOptions options = new FirefoxOptions();
        options.addArguments("--headless");

        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setCapability(FirefoxOptions.FIREFOX_OPTIONS, options);
        options.merge(capabilities);

        // The builder calls only record settings, so their order doesn't matter; create opens the
        // grid session and returns it directly.
        return WebDriverManager.firefoxdriver().remoteAddress(gridUrl).driverVersion(driverVersion).capabilities(options).create();
    }

    @Override
    public AppiumDriver create(String applicationType) throws MalformedURLException {
        return null;
    }
}
