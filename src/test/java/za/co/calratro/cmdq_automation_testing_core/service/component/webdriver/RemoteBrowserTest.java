/*
 * Checks that the remote profile swaps in the remote creator factory bean. It also checks that
 * both the context's WebDriver bean and a session made by the manager are RemoteWebDrivers that
 * can load a page. Before the context starts, a chromedriver binary is launched on a free port and
 * its URL is placed in selenium.grid.url, so sessions open there. The endpoint is closed after all
 * tests.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import za.co.calratro.cmdq_automation_testing_core.LibraryTestApplication;
import za.co.calratro.cmdq_automation_testing_core.StandIn;
import za.co.calratro.cmdq_automation_testing_core.WebPages;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.remote.RemoteWebDriveNewInstanceCreatorFactoryBean;

/**
 * Desktop browser sessions under the remote profile, on a remote end (Debian's chromedriver on a loopback port).
 */
@SpringBootTest(classes = LibraryTestApplication.class)
@ActiveProfiles("remote")
class RemoteBrowserTest {

    static StandIn remoteEnd;

    @Autowired
    private WebDriverLocalManager webDriverLocalManager;
    @Autowired
    private ApplicationContext context;

    @DynamicPropertySource
    static void startRemoteEnd(DynamicPropertyRegistry registry) throws Exception {
        // The binary path is built from the WDM_CACHEPATH and WDM_CHROMEDRIVERVERSION environment
        // variables, so both must be set and the driver must already be in that cache.
        Path chromedriver = Path.of(System.getenv("WDM_CACHEPATH"), "chromedriver", "linux64", System.getenv("WDM_CHROMEDRIVERVERSION"), "chromedriver");
        // StandIn supplies the chosen port, and chromedriver is told to listen on it, so the URL
        // registered below points at this process.
        remoteEnd = StandIn.start("chromedriver", port -> List.of(chromedriver.toString(), "--port=" + port));
        registry.add("selenium.grid.url", remoteEnd::url);
    }

    @AfterAll
    static void stopRemoteEnd() {
        remoteEnd.close();
    }

    @Test
    void sessionsOpenOnTheRemoteEnd() throws Exception {
        assertThat(context.getBean(WebDriveNewInstanceCreatorFactoryBean.class)).isInstanceOf(RemoteWebDriveNewInstanceCreatorFactoryBean.class);
        WebDriver configured = context.getBean(WebDriver.class);
        webDriverLocalManager.createNewWebDriver(Thread.currentThread(), "desktop");
        WebDriver managed = webDriverLocalManager.getWebDriver(Thread.currentThread());
        // try-with-resources closes the page server, and the finally block quits both sessions
        // whether or not an assertion fails.
        try (WebPages pages = new WebPages(Map.of("remote", "<h1 id='title'>Remote</h1>"))) {
            for (WebDriver driver : List.of(configured, managed)) {
                assertThat(driver).isInstanceOf(RemoteWebDriver.class);
                driver.get(pages.url("remote"));
                assertThat(driver.getPageSource()).contains("Remote");
            }
        } finally {
            configured.quit();
            managed.quit();
        }
    }
}
