/*
 * Builds a maximised local Chrome session for tests through WebDriverManager, headless when
 * configured. create assembles the options, wraps them in capabilities, has WebDriverManager
 * resolve a chromedriver and start the browser, then maximises the window and sets three timeouts.
 * Every setting comes from configuration when the lazy bean is first built, so a changed property
 * only takes effect in a new bean.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.seleniumdriver;

import io.appium.java_client.AppiumDriver;
import io.github.bonigarcia.wdm.WebDriverManager;

import java.net.MalformedURLException;
import java.time.Duration;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Primary;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveInstance;

@LazyTestComponent
@Primary
@Qualifier("chromeWebDriveInstance")
public class ChromeWebDriveInstance implements WebDriveInstance {

    @Value("${chrome.driver.version}")
    private String chromeDriverVersion;
    /**
     * Only the value --headless, in any letter case, turns on headless mode; any other value gives
     * a visible window.
     */
    @Value("${chrome.driver.display.mode}")
    private String chromeDriverDisplayMode;

    @Value("${webdriver.wait.timeout.milliseconds}")
    private long timeout;

    /**
     * Seconds that findElement keeps polling for a missing element before it fails; 0 turns the
     * implicit wait off.
     */
    @Value("${webdriver.timeout.implicitlyWait.seconds}")
    private long implicitlyWait;
    @Value("${webdriver.timeout.pageLoad.seconds}")
    private long pageLoadTimeout;
    @Value("${webdriver.timeout.script.seconds}")
    private long scriptTimeout;


    @Override
    public WebDriver create() throws MalformedURLException {
        ChromeOptions options = new ChromeOptions();

        if (chromeDriverDisplayMode.equalsIgnoreCase("--headless"))
            setupHeadlessOptions(options);

        // Lets Chrome accept the driver's DevTools WebSocket connection from any origin.
        options.addArguments("--remote-allow-origins=*");
        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setCapability(ChromeOptions.CAPABILITY, options);
        options.merge(capabilities);

        // No version is passed, so WebDriverManager picks the chromedriver for the installed
        // Chrome; a missing browser or driver fails here with an exception.
        WebDriver driver = WebDriverManager.chromedriver().capabilities(options).create();
        driver.manage().window().maximize();

        // Each value is applied as seconds, as the property names say.
        driver.manage().timeouts().implicitlyWait(Duration.ofSeconds(implicitlyWait));
        driver.manage().timeouts().pageLoadTimeout(Duration.ofSeconds(pageLoadTimeout));
        driver.manage().timeouts().scriptTimeout(Duration.ofSeconds(scriptTimeout));

        return driver;
    }

    @Override
    public AppiumDriver create(String applicationType) throws MalformedURLException {
        return null;
    }

    private void setupHeadlessOptions(ChromeOptions options) {
        // The =new value selects Chrome's newer headless mode, which runs the full browser without
        // a window.
        options.addArguments("--headless=new");
    }
}
