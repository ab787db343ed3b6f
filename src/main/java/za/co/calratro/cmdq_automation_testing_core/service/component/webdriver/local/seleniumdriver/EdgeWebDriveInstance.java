/*
 * Builds a local Edge WebDriver session. It reads the display-mode property, lets WebDriverManager
 * resolve a matching driver and start the browser, then maximizes the window. It applies one
 * millisecond timeout to implicit element waits, page loads and scripts.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.seleniumdriver;

import io.appium.java_client.AppiumDriver;
import io.github.bonigarcia.wdm.WebDriverManager;

import java.net.MalformedURLException;
import java.time.Duration;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveInstance;

/**
 * Builds a local Edge session.
 */
@LazyTestComponent
@Qualifier("edgeWebDriveInstance")
public class EdgeWebDriveInstance implements WebDriveInstance {

    @Value("${edge.driver.version}")
    private String driverVersion;
    /**
     * Headless mode for Edge is switched by the same property as for Chrome.
     */
    @Value("${chrome.driver.display.mode}")
    private String chromeDriverDisplayMode;
    /**
     * Milliseconds, used by create() for all three driver timeouts alike; for example, 1500 gives
     * each a limit of 1.5 seconds.
     */
    @Value("${webdriver.wait.timeout.milliseconds}")
    private long timeout;


    @Override
    public WebDriver create() {
        EdgeOptions options = new EdgeOptions();

        // Only the exact text --headless, in any letter case, turns headless on; any other value
        // leaves a visible window.
        if (chromeDriverDisplayMode.equalsIgnoreCase("--headless"))
            setupHeadlessOptions(options);

        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setCapability(EdgeOptions.CAPABILITY, options);
        options.merge(capabilities);

        // WebDriverManager resolves an Edge driver binary for the installed browser and starts the
        // session with these options.
        WebDriver driver = WebDriverManager.edgedriver().capabilities(options).create();
        driver.manage().window().maximize();

        // With an implicit wait, each element lookup on this driver keeps polling for up to the
        // timeout before it fails, rather than failing at once.
        driver.manage().timeouts().implicitlyWait(Duration.ofMillis(timeout));
        driver.manage().timeouts().pageLoadTimeout(Duration.ofMillis(timeout));
        driver.manage().timeouts().scriptTimeout(Duration.ofMillis(timeout));

        return driver;
    }

    @Override
    public AppiumDriver create(String applicationType) throws MalformedURLException {
        return null;
    }

    private void setupHeadlessOptions(EdgeOptions options) {
        // Edge takes the plain flag, as Firefox does.
        options.addArguments("--headless");
    }
}
