/*
 * Starts a maximised local Firefox session through WebDriverManager, headless when configured.
 * create follows the same steps as the Chrome instance: options, capability wrapping, driver
 * creation, window size, then timeouts. The difference is that one millisecond value feeds all
 * three timeouts.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.seleniumdriver;

import io.appium.java_client.AppiumDriver;
import io.github.bonigarcia.wdm.WebDriverManager;

import java.net.MalformedURLException;
import java.time.Duration;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveInstance;

@LazyTestComponent
@Qualifier("firefoxWebDriveInstance")
public class FirefoxWebDriveInstance implements WebDriveInstance {

    @Value("${firefox.driver.version}")
    private String driverVersion;
    /**
     * Headless is decided by the same display-mode property the Chrome instance reads, so one
     * setting governs both browsers.
     */
    @Value("${chrome.driver.display.mode}")
    private String chromeDriverDisplayMode;
    /**
     * Milliseconds. For example, 5000 lets the implicit wait, the page load and each script run
     * for up to 5 seconds.
     */
    @Value("${webdriver.wait.timeout.milliseconds}")
    private long timeout;


    @Override
    public WebDriver create() {
        FirefoxOptions options = new FirefoxOptions();

        if (chromeDriverDisplayMode.equalsIgnoreCase("--headless"))
            setupHeadlessOptions(options);

        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setCapability(FirefoxOptions.FIREFOX_OPTIONS, options);
        options.merge(capabilities);

        WebDriver driver = WebDriverManager.firefoxdriver().capabilities(options).create();
        driver.manage().window().maximize();

        // Because the implicit wait equals the page-load timeout, a missing element holds
        // findElement for the full value before it fails.
        driver.manage().timeouts().implicitlyWait(Duration.ofMillis(timeout));
        driver.manage().timeouts().pageLoadTimeout(Duration.ofMillis(timeout));
        driver.manage().timeouts().scriptTimeout(Duration.ofMillis(timeout));

        return driver;
    }

    @Override
    public AppiumDriver create(String applicationType) throws MalformedURLException {
        return null;
    }

    private void setupHeadlessOptions(FirefoxOptions options) {
        options.addArguments("--headless");
    }
}
