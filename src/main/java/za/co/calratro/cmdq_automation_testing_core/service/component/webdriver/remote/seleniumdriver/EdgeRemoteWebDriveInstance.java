/*
 * Opens a headless Edge session on a Selenium grid. Because remoteAddress is set, WebDriverManager
 * creates a remote driver at the grid URL, using the configured driver version, instead of
 * launching a local browser. No window size or timeouts are applied, so the grid's and Selenium's
 * defaults hold.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.remote.seleniumdriver;

import io.appium.java_client.AppiumDriver;
import io.github.bonigarcia.wdm.WebDriverManager;

import java.net.MalformedURLException;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveInstance;

@LazyTestComponent
@Qualifier("edgeRemoteWebDriveInstance")
public class EdgeRemoteWebDriveInstance implements WebDriveInstance {

    @Value("${edge.driver.version}")
    private String edgeDriverVersion;
    /**
     * Address of the grid hub that the session is opened on.
     */
    @Value("${selenium.grid.url}")
    private String gridUrl;

    @Override
    public WebDriver create() {
        EdgeOptions options = new EdgeOptions();
        // Headless is fixed here, whereas the local instances read it from the display-mode
        // property.
        options.addArguments("--headless");

        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setCapability(EdgeOptions.CAPABILITY, options);
        options.merge(capabilities);

        return WebDriverManager.edgedriver().driverVersion(edgeDriverVersion).remoteAddress(gridUrl).capabilities(options).create();
    }

    @Override
    public AppiumDriver create(String applicationType) throws MalformedURLException {
        return null;
    }
}
