/*
 * Creates WebDrivers through the injected creator factory and keeps each one in one of two maps:
 * one keyed by Thread and one keyed by a string id. A create call picks a creator by device type,
 * takes its driver instance and builds the driver. The driver must later be read with the
 * getWebDriver overload that uses the same kind of key, because a driver stored by Thread is never
 * found by id, and the reverse also holds. waitForJQueryToBeActive works on any driver and blocks
 * until the page's jQuery requests finish or the configured timeout passes.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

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
public class WebDriverLocalManager {

    /**
     * Holds drivers registered per thread. Lookups compare Thread.getId rather than the Thread
     * object, and a second put for the same Thread replaces the earlier driver.
     */
    private Map<Thread, WebDriver> webDrivers = new HashMap<>();
    /**
     * Holds drivers registered under string keys supplied by the caller. A repeated key replaces
     * the earlier driver, and an unknown key makes getWebDriver(String) return null.
     */
    private Map<String, WebDriver> webDriversMap = new HashMap<>();

    @Autowired
    private ApplicationContext context;

    @LazyAutowired
    private WebDriveNewInstanceCreatorFactoryBean webDriveNewInstanceCreatorFactory;

    /**
     * Sets the deadline length, in milliseconds, for waitForJQueryToBeActive.
     */
    @Value("${webdriver.wait.timeout.milliseconds}")
    private long timeout;

    @Value("${browser.environment}")
    private String browserEnvironment;

    /**
     * Runs a three-step chain: creator by device type, then its instance, then the no-argument
     * create. If the factory returns null for the device type, the chained call throws
     * NullPointerException before anything is stored.
     */
    public void createNewWebDriver(Thread thread, String simulatingDeviceType) throws MalformedURLException {
        WebDriver driver =
                webDriveNewInstanceCreatorFactory
                        .getWebDriveNewInstanceCreatorFactory(simulatingDeviceType)
                        .getWebDriveNewInstanceCreator()
                        .create();
        webDrivers.put(thread, driver);
    }

    public void createNewWebDriver(Thread thread, String simulatingDeviceType, String applicationType) throws MalformedURLException {
        // Only a device type equal to "mobile", ignoring case, calls create(applicationType),
        // which the Appium instances use to choose browser or application capabilities. Any other
        // type calls create(). For example, ("mobile", "browser") takes the first branch, while
        // ("desktop", "browser") ignores the application type.
        WebDriver driver =
                (Objects.nonNull(simulatingDeviceType) && simulatingDeviceType.equalsIgnoreCase("mobile")) ?
                        webDriveNewInstanceCreatorFactory
                                .getWebDriveNewInstanceCreatorFactory(simulatingDeviceType)
                                .getWebDriveNewInstanceCreator()
                            .create(applicationType) :
                        webDriveNewInstanceCreatorFactory
                .getWebDriveNewInstanceCreatorFactory(simulatingDeviceType)
                                .getWebDriveNewInstanceCreator()
                .create();
        webDrivers.put(thread, driver);
    }

    /**
     * Uses the same creation chain as the Thread overload, but stores the driver under uuid, so
     * only getWebDriver(String) can return it.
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
        // Matches entries by thread id, then calls get() on the Optional. A thread with no stored
        // driver therefore raises NoSuchElementException instead of returning null.
        return webDrivers.entrySet().
                stream().
                filter(e -> e.getKey().getId() == webDriverThread.getId()).
                map(Map.Entry::getValue).findFirst().get();
    }

    /**
     * The driver must implement JavascriptExecutor. Returns at once when the page has no jQuery;
     * otherwise polls every 100 ms until jQuery.active is 0, meaning no jQuery requests are
     * pending, and throws TimeoutException once webdriver.wait.timeout.milliseconds have passed.
     */
    public void waitForJQueryToBeActive(WebDriver driver) {
        Boolean isJqueryUsed = (Boolean) ((JavascriptExecutor) driver).executeScript("return (typeof(jQuery) != 'undefined')");
        if(isJqueryUsed){
            // Fixes the deadline once, before polling starts. With a timeout of 5000, polling
            // stops about five seconds after the first check.
            long deadline = System.currentTimeMillis() + timeout;
            while(true){
                Boolean ajaxIsComplete = (Boolean) ((JavascriptExecutor) driver).executeScript("return jQuery.active == 0");
                if (ajaxIsComplete) {
                    return;
                }
                // Each pass polls before it checks the clock, so a page that goes idle on the
                // first poll after the deadline still returns normally instead of throwing.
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
