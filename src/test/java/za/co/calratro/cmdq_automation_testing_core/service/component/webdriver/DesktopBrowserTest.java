package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Scope;

import za.co.calratro.cmdq_automation_testing_core.LibraryTestApplication;
import za.co.calratro.cmdq_automation_testing_core.WebPages;

/**
 * J16: local desktop browser sessions in Chromium, through the managers and the configuration's
 * beans.
 */
@SpringBootTest(classes = {LibraryTestApplication.class, DesktopBrowserTest.BrowserScopedBeans.class})
class DesktopBrowserTest {

    static final String LATE_JQUERY = "<script>window.jQuery = {active: 1}; setTimeout(() => window.jQuery.active = 0, 400);</script>";
    static WebPages pages;

    @TestConfiguration
    static class BrowserScopedBeans {
        static final AtomicInteger CREATED = new AtomicInteger();

        @Bean
        @Scope("chrome_browser_scope")
        Integer browserSessionNumber() {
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
        pages = new WebPages(Map.of("plain", "<h1>Plain</h1>", "jquery", "<h1>Busy</h1>" + LATE_JQUERY));
    }

    @AfterAll
    static void stopPages() {
        pages.close();
    }

    static void waitsForJQuery(WebDriver driver, java.util.function.Consumer<WebDriver> waitForJQuery) {
        driver.get(pages.url("plain"));
        waitForJQuery.accept(driver);
        driver.get(pages.url("jquery"));
        waitForJQuery.accept(driver);
        assertThat(((JavascriptExecutor) driver).executeScript("return jQuery.active")).isEqualTo(0L);
    }

    @Test
    void webDriverLocalManagerOpensSessionsByThreadAndById() throws Exception {
        webDriverLocalManager.createNewWebDriver(Thread.currentThread(), "desktop");
        webDriverLocalManager.createNewWebDriver("session-2", "desktop");
        WebDriver byThread = webDriverLocalManager.getWebDriver(Thread.currentThread());
        WebDriver byId = webDriverLocalManager.getWebDriver("session-2");
        try {
            assertThat(byThread).isNotSameAs(byId);
            waitsForJQuery(byThread, webDriverLocalManager::waitForJQueryToBeActive);
            byId.get(pages.url("plain"));
            assertThat(byId.getTitle()).isEmpty();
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
        WebDriverWait driverWait = (WebDriverWait) context.getBean("webDriverWait", driver);
        JavascriptExecutor javascriptExecutor = (JavascriptExecutor) context.getBean("javascriptExecutor", driver);
        try {
            driver.get(pages.url("jquery"));
            Object idle = driverWait.withTimeout(Duration.ofSeconds(5)).until(webDriver -> javascriptExecutor.executeScript("return jQuery.active == 0"));
            assertThat(idle).isEqualTo(true);
        } finally {
            driver.quit();
        }
    }

    @Test
    void aBrowserScopedBeanIsOnePerThread() throws Exception {
        Integer first = context.getBean("browserSessionNumber", Integer.class);
        assertThat(context.getBean("browserSessionNumber", Integer.class)).isSameAs(first);
        Integer otherThread = Executors.newSingleThreadExecutor().submit(() -> context.getBean("browserSessionNumber", Integer.class)).get();
        assertThat(otherThread).isNotEqualTo(first);
    }
}
