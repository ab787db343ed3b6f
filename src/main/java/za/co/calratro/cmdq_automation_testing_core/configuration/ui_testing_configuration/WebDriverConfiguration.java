/*
 * Outside the remote profile, builds local WebDriver beans and the helpers that depend on them.
 * Firefox, IE and Edge are lazy singletons chosen by the browser property. Chrome is the prototype
 * fallback, created through a ChromeDriverManager bean looked up from the application context. The
 * WebDriverWait and JavascriptExecutor beans wrap whichever WebDriver bean is registered.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration.ui_testing_configuration;

import io.github.bonigarcia.wdm.WebDriverManager;
import io.github.bonigarcia.wdm.managers.ChromeDriverManager;

import java.time.Duration;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.Scope;

@Configuration
@Profile("!remote")
public class WebDriverConfiguration {

    @Autowired
    private ApplicationContext context;


    @Value("${webdriver.wait.timeout}")
    private long timeout;

    @Bean
    @Lazy
    @ConditionalOnProperty(name = "browser", havingValue = "firefox")
    public WebDriver firefoxDriver(
            @Value("${firefox.driver.version}")
            final String firefoxDriverVersion) {

        // setup() resolves the driver binary and points Selenium at it before the local driver is
        // constructed; @Lazy delays launching the browser until the bean is first requested.
        WebDriverManager.firefoxdriver()
                .setup();
        return new FirefoxDriver();
    }


    @Bean
    @Lazy
    @ConditionalOnProperty(name = "browser", havingValue = "ie")
    public WebDriver ieDriver(
            @Value("${ie.driver.version}")
            final String ieDriverVersion) {
        WebDriverManager.iedriver()
                .setup();
        return new InternetExplorerDriver();
    }

    @Bean
    @Lazy
    @ConditionalOnProperty(name = "browser", havingValue = "edge")
    public WebDriver edgeDriver(
            @Value("${edge.driver.version}")
            final String edgeDriverVersion) {
        WebDriverManager.edgedriver()
                .setup();
        return new EdgeDriver();
    }

    /**
     * Used when no other WebDriver bean exists. Each request gets a new ChromeDriverManager and a
     * new browser, using chrome.driver.version or 101.0.4951.54 by default.
     */
    @Bean
    @Scope("prototype")
    @ConditionalOnMissingBean
    public WebDriver chromeDriver(
            @Value("${chrome.driver.version:101.0.4951.54}")
            final String chromeDriverVersion) {
        ChromeOptions options = new ChromeOptions();
        // Lets Chrome accept the driver's DevTools connection from any origin.
        options.addArguments("--remote-allow-origins=*");
        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setCapability("goog:chromeOptions", options);
        options.merge(capabilities);
        return context.getBean(ChromeDriverManager.class)
                .driverVersion(chromeDriverVersion)
                .capabilities(options)
                .create();
    }

    @Bean
    @Scope("prototype")
    public WebDriverWait webDriverWait(WebDriver webDriver) {
        // The timeout is in milliseconds, so webdriver.wait.timeout=10000 gives a 10-second wait.
        // With the prototype Chrome bean, each wait is built on a newly created driver; with the
        // singleton drivers it shares the one instance.
        return new WebDriverWait(webDriver, Duration.ofMillis(timeout));
    }

    @Bean
    @Lazy
    @Scope("prototype")
    public ChromeDriverManager chromeDriverManager(){
        return new ChromeDriverManager();
    }

    @Bean
    @Scope("prototype")
    public JavascriptExecutor javascriptExecutor(WebDriver driver){
        // Fails with ClassCastException if the injected driver does not implement
        // JavascriptExecutor.
        return (JavascriptExecutor)driver;
    }
}
