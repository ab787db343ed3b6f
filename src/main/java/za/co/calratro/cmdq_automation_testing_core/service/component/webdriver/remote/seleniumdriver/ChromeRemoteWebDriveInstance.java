/*
 * Creates a Chrome session on a remote grid through WebDriverManager, passing the grid address,
 * the pinned driver version and the options in one builder chain. Each call to create starts a new
 * session. No timeouts or window size are set here, unlike the local Edge instance.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.remote.seleniumdriver;

import io.appium.java_client.AppiumDriver;
import io.github.bonigarcia.wdm.WebDriverManager;

import java.net.MalformedURLException;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveInstance;

/**
 * Starts Chrome on the grid at selenium.grid.url. It always runs headless, whatever the
 * display-mode property says.
 */
@LazyTestComponent
@Qualifier("chromeRemoteWebDriveInstance")
public class ChromeRemoteWebDriveInstance implements WebDriveInstance {

    /**
     * The placeholder has no default, so the bean cannot be created without chrome.driver.version.
     */
    @Value("${chrome.driver.version}")
    private String driverVersion;
    /**
     * The placeholder has no default, so the bean cannot be created without the grid address.
     */
    @Value("${selenium.grid.url}")
    private String gridUrl;

    @Override
    public WebDriver create() {
        ChromeOptions options = new ChromeOptions();
        options.addArguments("--headless");

        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setCapability(ChromeOptions.CAPABILITY, options);
        // merge copies the capability entries into the options object itself, and that object is
        // what is handed to WebDriverManager below.
        options.merge(capabilities);

        // The pinned chrome.driver.version and the grid address both apply to this session.
        return WebDriverManager.chromedriver().remoteAddress(gridUrl).driverVersion(driverVersion).capabilities(options).create();
    }

    @Override
    public AppiumDriver create(String applicationType) throws MalformedURLException {
        return null;
    }
}
