/*
 * Under the remote profile, builds WebDriver beans that open sessions on the Selenium grid at
 * selenium.grid.url instead of launching a local browser. The browser property picks which bean
 * method is registered: firefox, ie and edge each match their own condition, and Chrome is the
 * fallback when none of those produced a WebDriver. Each bean is prototype-scoped, so every
 * injection or lookup starts a new remote session through WebDriverManager.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration.ui_testing_configuration;

import io.github.bonigarcia.wdm.WebDriverManager;

import java.net.URL;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.ie.InternetExplorerOptions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.Scope;

@Configuration
@Profile("remote")
public class RemoteWebDriverConfiguration {

    /**
     * Spring converts the property string to a URL at startup; a malformed value stops the context
     * from starting.
     */
    @Value("${selenium.grid.url}")
    private URL url;

    @Value("${webdriver.wait.timeout}")
    private long timeout;

    @Autowired
    private ApplicationContext context;


    @Bean
    @Scope("prototype")
    @ConditionalOnProperty(name = "browser", havingValue = "firefox")
    public WebDriver remoteFirefoxDriver(
            @Value("${firefox.driver.version}")
            final String firefoxDriverVersion) {
        FirefoxOptions options = new FirefoxOptions();
        // --headless runs the browser without a visible window on the grid node.
        options.addArguments("--headless");
        return WebDriverManager
                .firefoxdriver()
                .remoteAddress(url)
                .capabilities(options)
                .create();
    }

    @Bean
    @Scope("prototype")
    @ConditionalOnProperty(name = "browser", havingValue = "ie")
    public WebDriver ieDriver(
            @Value("${ie.driver.version}")
            final String ieDriverVersion) {
        // Unlike the other three browsers, IE gets no headless argument; the configured driver
        // version is passed to WebDriverManager.
        InternetExplorerOptions options = new InternetExplorerOptions();
        return WebDriverManager.iedriver()
                .driverVersion(ieDriverVersion)
                .remoteAddress(url)
                .capabilities(options)
                .create();

    }

    @Bean
    @Scope("prototype")
    @ConditionalOnProperty(name = "browser", havingValue = "edge")
    public WebDriver edgeDriver(
            @Value("${edge.driver.version}")
            final String edgeDriverVersion){
        EdgeOptions options = new EdgeOptions();
        options.addArguments("--headless");
        return WebDriverManager.edgedriver()
                .driverVersion(edgeDriverVersion)
                .remoteAddress(url)
                .capabilities(options)
                .create();
    }

    /**
     * Registered only when no other WebDriver bean exists. For example, browser=safari matches
     * none of the three conditions above, so Chrome is used. The version property defaults to
     * 101.0.4951.54 when it is unset.
     */
    @Bean
    @Scope("prototype")
    @ConditionalOnMissingBean
    public WebDriver chromeDriver(
            @Value("${chrome.driver.version:101.0.4951.54}")
            final String chromeDriverVersion) {
        ChromeOptions options = new ChromeOptions();
        options.addArguments("--headless");
        return WebDriverManager.chromedriver()
                .remoteAddress(url)
                .capabilities(options)
                .create();
    }
}
