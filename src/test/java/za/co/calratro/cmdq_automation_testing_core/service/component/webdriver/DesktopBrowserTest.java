/*
 * Checks that local desktop browser sessions come up through WebDriverLocalManager,
 * WebDriverManager and the context's WebDriver beans, and that browser-scoped beans are created
 * once per thread. One WebPages server serves three pages to every test. servePages starts it
 * before any test and stopPages closes it after all of them. waitsForJQuery drives any manager's
 * wait method through an idle page, a briefly busy page and a never-idle page. The wait timeout is
 * fixed at 1000 ms by property, and both the busy page's 400 ms delay and the expected timeout
 * message depend on that value. Each test quits the drivers it opens in a finally block.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.ApplicationContext;

import za.co.calratro.cmdq_automation_testing_core.LibraryTestApplication;
import za.co.calratro.cmdq_automation_testing_core.WebPages;
import za.co.calratro.cmdq_automation_testing_core.annotation.browser.ChromeWebdriverTestScopeBean;
import za.co.calratro.cmdq_automation_testing_core.annotation.browser.EdgeWebdriverTestScopeBean;
import za.co.calratro.cmdq_automation_testing_core.annotation.browser.FirefoxWebdriverTestScopeBean;
import za.co.calratro.cmdq_automation_testing_core.annotation.browser.IeWebdriverTestScopeBean;
import za.co.calratro.cmdq_automation_testing_core.annotation.browser.RemoteWebdriverTestScopeBean;

/**
 * Local desktop browser sessions in Chromium, through the managers and the configuration's
 * beans.
 */
@SpringBootTest(classes = {LibraryTestApplication.class, DesktopBrowserTest.BrowserScopedBeans.class},
        properties = "webdriver.wait.timeout.milliseconds=1000")
class DesktopBrowserTest {

    // Marks jQuery busy on load and clears it 400 ms later, well inside the 1000 ms wait, so a
    // wait on this page should return instead of timing out.
    static final String LATE_JQUERY = "<script>window.jQuery = {active: 1}; setTimeout(() => window.jQuery.active = 0, 400);</script>";
    // Leaves jQuery.active at 1 for good, so any wait for it to reach 0 must run out its full 1000
    // ms and throw.
    static final String STUCK_JQUERY = "<script>window.jQuery = {active: 1};</script>";
    static WebPages pages;

    @TestConfiguration
    static class BrowserScopedBeans {
        /**
         * One counter is shared by all five bean methods, so every bean instance Spring creates
         * gets a distinct number, whichever scope produced it. A new number therefore means a new
         * instance.
         */
        static final AtomicInteger CREATED = new AtomicInteger();

        /**
         * Each method only returns the next counter value. The scope annotation decides how often
         * Spring calls it, and that is what aBrowserScopedBeanIsOnePerThread measures.
         */
        @ChromeWebdriverTestScopeBean
        Integer chromeSessionNumber() {
            return CREATED.incrementAndGet();
        }

        @FirefoxWebdriverTestScopeBean
        Integer firefoxSessionNumber() {
            return CREATED.incrementAndGet();
        }

        @EdgeWebdriverTestScopeBean
        Integer edgeSessionNumber() {
            return CREATED.incrementAndGet();
        }

        @IeWebdriverTestScopeBean
        Integer ieSessionNumber() {
            return CREATED.incrementAndGet();
        }

        @RemoteWebdriverTestScopeBean
        Integer remoteSessionNumber() {
            return CREATED.incrementAndGet();
        }
    }

    @Autowired
    private WebDriverLocalManager webDriverLocalManager;
    @Autowired
    private WebDriverManager webDriverManager;
    @Autowired
    private ApplicationContext context;

    @BeforeAll
    static void servePages() throws Exception {
        // The keys are the names that pages.url takes. The plain page defines no jQuery at all,
        // and a wait on it is still expected to return without error.
        pages = new WebPages(Map.of("plain", "<h1>Plain</h1>", "jquery", "<h1>Busy</h1>" + LATE_JQUERY, "stuck", "<h1>Polling</h1>" + STUCK_JQUERY));
    }

    @AfterAll
    static void stopPages() {
        pages.close();
    }

    // Runs the same three checks for whichever manager's wait is passed in. The wait must return
    // on a page without jQuery and must return once the late page clears its counter, which the
    // script read-back confirms as 0. On the stuck page it must throw a TimeoutException whose
    // message quotes the configured 1000 ms.
    static void waitsForJQuery(WebDriver driver, java.util.function.Consumer<WebDriver> waitForJQuery) {
        driver.get(pages.url("plain"));
        waitForJQuery.accept(driver);
        driver.get(pages.url("jquery"));
        waitForJQuery.accept(driver);
        // executeScript returns a JavaScript number as a Long, so the comparison is with 0L rather
        // than 0.
        assertThat(((JavascriptExecutor) driver).executeScript("return jQuery.active")).isEqualTo(0L);
        driver.get(pages.url("stuck"));
        assertThatThrownBy(() -> waitForJQuery.accept(driver)).isInstanceOf(TimeoutException.class)
                .hasMessageStartingWith("jQuery requests still pending after 1000 ms");
    }

    @Test
    void webDriverLocalManagerOpensSessionsByThreadAndById() throws Exception {
        // One session is keyed by the current Thread and the other by a string id, and the two
        // keys must yield separate drivers.
        webDriverLocalManager.createNewWebDriver(Thread.currentThread(), "desktop");
        webDriverLocalManager.createNewWebDriver("session-2", "desktop");
        WebDriver byThread = webDriverLocalManager.getWebDriver(Thread.currentThread());
        WebDriver byId = webDriverLocalManager.getWebDriver("session-2");
        try {
            assertThat(byThread).isNotSameAs(byId);
            // A new session is expected to carry a 30 second page-load timeout set by the manager.
            assertThat(byThread.manage().timeouts().getPageLoadTimeout()).isEqualTo(Duration.ofSeconds(30));
            waitsForJQuery(byThread, webDriverLocalManager::waitForJQueryToBeActive);
            byId.get(pages.url("plain"));
            // The plain page has no title element, so the browser reports an empty title.
            assertThat(byId.getTitle()).isEmpty();
            // An id that was never used returns null; it neither throws nor opens a session.
            assertThat(webDriverLocalManager.getWebDriver("session-3")).isNull();
        } finally {
            byThread.quit();
            byId.quit();
        }
    }

    @Test
    void webDriverManagerOpensSessionsByThreadAndById() throws Exception {
        webDriverManager.createNewWebDriver(Thread.currentThread(), "desktop");
        webDriverManager.createNewWebDriver("session-2", "desktop");
        try {
            waitsForJQuery(webDriverManager.getWebDriver(Thread.currentThread()), webDriverManager::waitForJQueryToBeActive);
            waitsForJQuery(webDriverManager.getWebDriver("session-2"), webDriverManager::waitForJQueryToBeActive);
        } finally {
            webDriverManager.getWebDriver(Thread.currentThread()).quit();
            webDriverManager.getWebDriver("session-2").quit();
        }
    }

    @Test
    void theConfigurationsDriverBeansDriveOneBrowserEach() {
        WebDriver driver = context.getBean(WebDriver.class);
        // The driver is passed to getBean as a constructor argument, so the wait and executor
        // beans are built around this same session rather than a new one.
        WebDriverWait driverWait = (WebDriverWait) context.getBean("webDriverWait", driver);
        JavascriptExecutor javascriptExecutor = (JavascriptExecutor) context.getBean("javascriptExecutor", driver);
        try {
            driver.get(pages.url("jquery"));
            // until keeps polling while the lambda returns false or null. withTimeout widens the
            // wait to 5 s, well past the page's 400 ms delay, and the script's boolean comes back
            // as Boolean true.
            Object idle = driverWait.withTimeout(Duration.ofSeconds(5)).until(webDriver -> javascriptExecutor.executeScript("return jQuery.active == 0"));
            assertThat(idle).isEqualTo(true);
        } finally {
            driver.quit();
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"chrome", "firefox", "edge", "ie", "remote"})
    void aBrowserScopedBeanIsOnePerThread(String browser) throws Exception {
        // Two lookups on the test thread must return the same instance. A lookup from a fresh
        // executor thread must cause a new creation, which shows up as a different counter value.
        Integer first = context.getBean(browser + "SessionNumber", Integer.class);
        assertThat(context.getBean(browser + "SessionNumber", Integer.class)).isSameAs(first);
        Integer otherThread = Executors.newSingleThreadExecutor().submit(() -> context.getBean(browser + "SessionNumber", Integer.class)).get();
        assertThat(otherThread).isNotEqualTo(first);
    }
}
