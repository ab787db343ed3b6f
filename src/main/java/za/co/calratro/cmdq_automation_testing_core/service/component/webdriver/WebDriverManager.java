/*
 * Keeps WebDrivers per Thread or per string id and builds each one through the injected creator
 * factory. Every driver here comes from the no-argument create(), because no overload takes an
 * application type. Drivers must be read back with the getWebDriver overload that matches the key
 * they were stored under. waitForJQueryToBeActive blocks until the page's jQuery requests are done
 * or the configured timeout passes.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyAutowired;
import za.co.calratro.cmdq_automation_testing_core.annotation.TestScope;

@TestScope
public class WebDriverManager {

    /**
     * Holds drivers stored per Thread; a repeated Thread replaces the earlier driver.
     */
    private Map<Thread, WebDriver> webDrivers = new HashMap<>();
    /**
     * Holds drivers stored under string ids; an unknown id makes getWebDriver(String) return null.
     */
    private Map<String, WebDriver> webDriversMap = new HashMap<>();

    @Autowired
    private ApplicationContext context;

    @LazyAutowired
    private WebDriveNewInstanceCreatorFactoryBean webDriveNewInstanceCreatorFactory;

    @Value("${webdriver.wait.timeout.milliseconds}")
    private long timeout;

    public void createNewWebDriver(Thread thread, String simulatingDeviceType) throws MalformedURLException {
        // Picks the creator by device type, takes its instance and calls create(). If the factory
        // returns null, this throws NullPointerException and nothing is stored.
        WebDriver driver =
                webDriveNewInstanceCreatorFactory
                        .getWebDriveNewInstanceCreatorFactory(simulatingDeviceType)
                        .getWebDriveNewInstanceCreator()
                        .create();
        webDrivers.put(thread, driver);
    }

    /**
     * Uses the same chain as the Thread overload, but keys the result by uuid.
     */
    public void createNewWebDriver(String uuid, String simulatingDeviceType) throws MalformedURLException {
        WebDriver driver =
                webDriveNewInstanceCreatorFactory
                        .getWebDriveNewInstanceCreatorFactory(simulatingDeviceType)
                        .getWebDriveNewInstanceCreator()
                        .create();
        webDriversMap.put(uuid, driver);
    }

    public WebDriver getWebDriver(String uuid) {
        return webDriversMap.get(uuid);
    }

    public WebDriver getWebDriver(Thread webDriverThread) {
        // Compares thread ids rather than Thread objects. get() throws NoSuchElementException when
        // no driver was stored for that id.
        return webDrivers.entrySet().
                stream().
                filter(e -> e.getKey().getId() == webDriverThread.getId()).
                map(Map.Entry::getValue).findFirst().get();
    }

    /**
     * Returns at once when jQuery is absent; otherwise polls every 100 ms until jQuery.active is
     * 0, and throws TimeoutException once webdriver.wait.timeout.milliseconds have passed.
     */
    public void waitForJQueryToBeActive(WebDriver driver) {
        Boolean isJqueryUsed = (Boolean) ((JavascriptExecutor) driver).executeScript("return (typeof(jQuery) != 'undefined')");
        if(isJqueryUsed){
            // Computes the deadline once from the configured timeout, before the first poll.
            long deadline = System.currentTimeMillis() + timeout;
            while(true){
                Boolean ajaxIsComplete = (Boolean) ((JavascriptExecutor) driver).executeScript("return jQuery.active == 0");
                if (ajaxIsComplete) {
                    return;
                }
                // The clock is checked only after a failed poll, so the last poll may fall
                // slightly past the deadline.
                if (System.currentTimeMillis() > deadline) {
                    throw new TimeoutException(String.format("jQuery requests still pending after %d ms", timeout));
                }
                try {
                    Thread.sleep(100);
                }catch (InterruptedException interrupted){
                    // The interrupt is kept for the caller, and the wait stops, as Selenium's waits do.
                    Thread.currentThread().interrupt();
                    throw new WebDriverException(interrupted);
                }
            }
        }
    }

}
