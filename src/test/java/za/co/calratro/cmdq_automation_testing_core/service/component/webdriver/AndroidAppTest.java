/*
 * Runs the Spring test application against an Appium-protocol server started from
 * AppiumStandIn.java, whose address is registered before the context is built. Each test creates a
 * mobile driver for the current thread through WebDriverLocalManager, which stores drivers by
 * thread, and the after-each hook quits it. The tests cover the capabilities sent for browser and
 * application sessions, element lookup by every Android selector type, swipe coordinates for
 * scrolling, and collecting list items that span more than one screen.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Map;

import io.appium.java_client.android.AndroidDriver;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import za.co.calratro.cmdq_automation_testing_core.LibraryTestApplication;
import za.co.calratro.cmdq_automation_testing_core.StandIn;

/**
 * Mobile sessions and element location for Android, against the Appium stand-in (stubs/AppiumStandIn.java).
 */
@SpringBootTest(classes = LibraryTestApplication.class, properties = {"appium.platform.name=Android", "webdriver.wait.timeout.milliseconds=300"})
class AndroidAppTest {

    // Static because both the property-source method and the after-all hook are static and must
    // share it.
    static StandIn appium;

    @Autowired
    private WebDriverLocalManager webDriverLocalManager;
    @Autowired
    private ElementLocatorFactory elementLocatorFactory;
    @Autowired
    private AndroidAppElementLocator androidLocator;

    @DynamicPropertySource
    static void startAppium(DynamicPropertyRegistry registry) throws Exception {
        appium = StandIn.start("AppiumStandIn.java");
        registry.add("appium.server.url", appium::url);
    }

    @AfterAll
    static void stopAppium() {
        appium.close();
    }

    WebDriver open(String applicationType) throws Exception {
        // Both calls take the current thread, so the driver created here is the one returned, and
        // later quit.
        webDriverLocalManager.createNewWebDriver(Thread.currentThread(), "mobile", applicationType);
        return webDriverLocalManager.getWebDriver(Thread.currentThread());
    }

    @AfterEach
    void quit() {
        // Any RuntimeException from the lookup or from quit is swallowed, so teardown cannot fail
        // a test by itself.
        try {
            webDriverLocalManager.getWebDriver(Thread.currentThread()).quit();
        } catch (RuntimeException noDriver) {
            // the test left no driver
        }
    }

    @Test
    void browserAndApplicationSessionsCarryTheirCapabilities() throws Exception {
        WebDriver browser = open("browser");
        assertThat(browser).isInstanceOf(AndroidDriver.class);
        // Capabilities under the "appium:" prefix are checked as raw map entries.
        Capabilities browserCapabilities = ((AndroidDriver) browser).getCapabilities();
        assertThat(browserCapabilities.getBrowserName()).isEqualTo("Chrome");
        assertThat(browserCapabilities.asMap()).contains(Map.entry("appium:automationName", "UIAutomator2"),
                Map.entry("appium:deviceName", "emulator-5554"), Map.entry("appium:platformVersion", "14"), Map.entry("appium:udid", "emulator-5554"),
                Map.entry("appium:noReset", true), Map.entry("appium:autoGrantPermissions", true));
        // The browser session is quit before the application session replaces it for this thread.
        browser.quit();

        Capabilities application = ((AndroidDriver) open("application")).getCapabilities();
        assertThat(application.getPlatformName().toString()).isEqualToIgnoringCase("android");
        assertThat(application.asMap()).contains(Map.entry("appium:automationName", "UIAutomator2"),
                Map.entry("appium:appPackage", "com.android.settings"), Map.entry("appium:appActivity", ".Settings"),
                Map.entry("appium:deviceName", "emulator-5554"), Map.entry("appium:udid", "emulator-5554"),
                Map.entry("appium:noReset", true), Map.entry("appium:fullReset", false), Map.entry("appium:autoGrantPermissions", true));
        webDriverLocalManager.getWebDriver(Thread.currentThread()).quit();

        // An application type other than browser or application leaves no usable driver, so
        // getWebDriver then throws NullPointerException.
        webDriverLocalManager.createNewWebDriver(Thread.currentThread(), "mobile", "watch");
        assertThatThrownBy(() -> webDriverLocalManager.getWebDriver(Thread.currentThread())).isInstanceOf(NullPointerException.class);
    }

    static Map<String, String> selector(String type, String value) {
        // The keys name the selector-type and Android selector-value columns that a locator reads.
        return Map.of("WebDriver_Element_Selector_Type", type, "Android_WebDriver_Element_Selector_Value", value);
    }

    @Test
    void theAndroidLocatorFindsElementsByEachSelectorType() throws Exception {
        WebDriver driver = open("application");
        // The factory picks the locator by platform name.
        ElementLocator locator = elementLocatorFactory.getElementLocator("ANDROID");
        assertThat(locator.findElement(driver, selector("id", "login")).getText()).isEqualTo("Log in");
        assertThat(locator.findElement(driver, selector("name", "Help")).getText()).isEqualTo("Help");
        assertThat(locator.findElement(driver, selector("className", "android.widget.Button")).getText()).isEqualTo("Log in");
        // The xpath lookup returns the element even though it is disabled.
        assertThat(locator.findElement(driver, selector("xpath", "//*[@content-desc='help-button']")).isEnabled()).isFalse();
        assertThat(locator.findElement(driver, selector("accessibility_id", "title")).getText()).isEqualTo("Accounts");
        // uiselector_text passes a UiSelector expression through, here matching text that contains
        // "1002".
        assertThat(locator.findElement(driver, selector("uiselector_text", "new UiSelector().textContains(\"1002\")")).getText()).isEqualTo("Account 1002");
        assertThat(locator.findElementByXpathText(driver, "Log in").getText()).isEqualTo("Log in");
        // "Account 1007" is not among the six accounts that findElements returns at first, so this
        // lookup reaches items further down the list.
        assertThat(locator.findElementByXpathText(driver, "Account 1007").getText()).isEqualTo("Account 1007");

        // A failed lookup ends in a WebDriverException whose message begins with the By that was
        // used.
        assertThatThrownBy(() -> locator.findElement(driver, selector("id", "logout")))
                .isInstanceOf(WebDriverException.class).hasMessageStartingWith("By.id: logout :-: Element cannot find");
        assertThat(locator.findElementByXpathText(driver, "Terms").getText()).isEqualTo("Terms and conditions");
        assertThatThrownBy(() -> locator.findElementByXpathText(driver, "Transfer"))
                .isInstanceOf(WebDriverException.class).hasMessageStartingWith("By.xpath: //*[contains(@text,'Transfer')] :-: Element cannot find");
    }

    @Test
    void swipesScrollTheScreenInEachDirection() throws Exception {
        WebDriver driver = open("application");
        // The swipe covers the given fraction of the screen, centred on its middle. 0.5 of the
        // 1920-pixel height is 960, so DOWN drags from y 1440 to 480 at x 540 and scrolls the
        // content by 960. The page source escapes '>' as &gt;.
        androidLocator.scroll(driver, ElementLocator.ScrollDirection.DOWN, 0.5);
        assertThat(driver.getPageSource()).contains("last-swipe=\"540,1440&gt;540,480\"", "scroll=\"0,960\"");
        // UP reverses the stroke and returns the scroll to 0,0.
        androidLocator.scroll(driver, ElementLocator.ScrollDirection.UP, 0.5);
        assertThat(driver.getPageSource()).contains("last-swipe=\"540,480&gt;540,1440\"", "scroll=\"0,0\"");
        // Horizontally, 0.5 of the 1080-pixel width is 540, so the stroke spans x 270 to 810 at y
        // 960. LEFT drags rightward and RIGHT leftward.
        androidLocator.scroll(driver, ElementLocator.ScrollDirection.LEFT, 0.5);
        assertThat(driver.getPageSource()).contains("last-swipe=\"270,960&gt;810,960\"");
        androidLocator.scroll(driver, ElementLocator.ScrollDirection.RIGHT, 0.5);
        assertThat(driver.getPageSource()).contains("last-swipe=\"810,960&gt;270,960\"");
        // A fraction above 1 is rejected with an Error, not an exception.
        assertThatThrownBy(() -> androidLocator.scroll(driver, ElementLocator.ScrollDirection.DOWN, 1.5)).isInstanceOf(Error.class);
    }

    @Test
    void itemsOfAListAreCollectedWhileScrollingToItsEnd() throws Exception {
        WebDriver driver = open("application");
        // Only six accounts are present before any scrolling.
        assertThat(driver.findElements(By.id("account"))).hasSize(6);
        // getItems scrolls to the end of the list and collects all eight accounts, each once, in
        // any order.
        assertThat(androidLocator.getItems(driver, By.id("account"))).extracting(WebElement::getText).containsExactlyInAnyOrder(
                "Account 1001", "Account 1002", "Account 1003", "Account 1004", "Account 1005", "Account 1006", "Account 1007", "Account 1008");
        assertThat(driver.findElement(By.id("footer")).getText()).isEqualTo("Terms and conditions");
    }
}
