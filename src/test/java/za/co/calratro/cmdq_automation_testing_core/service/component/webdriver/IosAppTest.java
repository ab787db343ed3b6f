/*
 * Checks iOS mobile sessions and the iOS element locator against a local Appium endpoint that
 * StandIn starts from AppiumStandIn.java. The @DynamicPropertySource hook runs before the Spring
 * context is built, so the endpoint's URL is already in appium.server.url when the manager creates
 * drivers. The endpoint is closed after all tests. Before each test an application session is
 * opened for the current thread, and after each test it is quit, so every test starts with a fresh
 * app. The iOS platform name and a 300 ms wait timeout are set as properties.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Map;

import io.appium.java_client.ios.IOSDriver;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import za.co.calratro.cmdq_automation_testing_core.LibraryTestApplication;
import za.co.calratro.cmdq_automation_testing_core.StandIn;

/**
 * Mobile sessions and element location for iOS, against the Appium stand-in (stubs/AppiumStandIn.java).
 */
@SpringBootTest(classes = LibraryTestApplication.class, properties = {"appium.platform.name=iOS", "webdriver.wait.timeout.milliseconds=300"})
class IosAppTest {

    // Static because both the static property hook and the @AfterAll close use it.
    static StandIn appium;

    @Autowired
    private WebDriverLocalManager webDriverLocalManager;
    @Autowired
    private ElementLocatorFactory elementLocatorFactory;
    @Autowired
    private IosAppElementLocator iosLocator;

    private WebDriver driver;

    @DynamicPropertySource
    static void startAppium(DynamicPropertyRegistry registry) throws Exception {
        appium = StandIn.start("AppiumStandIn.java");
        registry.add("appium.server.url", appium::url);
    }

    @AfterAll
    static void stopAppium() {
        appium.close();
    }

    @BeforeEach
    void openApplication() throws Exception {
        // The third argument chooses an application session; one test later asks for a browser
        // session on the same thread.
        webDriverLocalManager.createNewWebDriver(Thread.currentThread(), "mobile", "application");
        driver = webDriverLocalManager.getWebDriver(Thread.currentThread());
    }

    @AfterEach
    void quit() {
        driver.quit();
    }

    @Test
    void browserAndApplicationSessionsCarryTheirCapabilities() throws Exception {
        assertThat(driver).isInstanceOf(IOSDriver.class);
        Capabilities application = ((IOSDriver) driver).getCapabilities();
        assertThat(application.getPlatformName().toString()).isEqualToIgnoringCase("ios");
        // Capabilities set by the manager appear in the map with the appium: prefix, so the keys
        // are matched in that form.
        assertThat(application.asMap()).contains(Map.entry("appium:automationName", "XCuiTest"),
                Map.entry("appium:bundleId", "com.apple.Preferences"), Map.entry("appium:autoAcceptAlerts", true),
                Map.entry("appium:deviceName", "emulator-5554"), Map.entry("appium:platformVersion", "14"));

        // Asking again for the same thread makes getWebDriver return the new browser session. The
        // driver field still holds the application session, which the @AfterEach method quits,
        // while this browser session is quit here.
        webDriverLocalManager.createNewWebDriver(Thread.currentThread(), "mobile", "browser");
        IOSDriver browser = (IOSDriver) webDriverLocalManager.getWebDriver(Thread.currentThread());
        assertThat(browser.getCapabilities().getBrowserName()).isEqualTo("Safari");
        assertThat(browser.getCapabilities().asMap()).contains(Map.entry("appium:autoWebview", true),
                Map.entry("appium:deviceName", "emulator-5554"), Map.entry("appium:platformVersion", "14"), Map.entry("appium:udid", "emulator-5554"));
        browser.quit();
    }

    // The iOS locator reads its value from its own key, IOS_WebDriver_Element_Selector_Value. The
    // type key is the same one the browser locator's selectors use.
    static Map<String, String> selector(String type, String value) {
        return Map.of("WebDriver_Element_Selector_Type", type, "IOS_WebDriver_Element_Selector_Value", value);
    }

    @Test
    void theIosLocatorFindsElementsByEachSelectorType() {
        // The factory key IOS selects the iOS locator, and each assertion below exercises one
        // selector type string that it accepts.
        ElementLocator locator = elementLocatorFactory.getElementLocator("IOS");
        assertThat(locator.findElement(driver, selector("id", "login")).getText()).isEqualTo("Log in");
        assertThat(locator.findElement(driver, selector("name", "title")).getText()).isEqualTo("Accounts");
        assertThat(locator.findElement(driver, selector("className", "XCUIElementTypeCell")).getText()).isEqualTo("Account 1001");
        assertThat(locator.findElement(driver, selector("xpath", "//XCUIElementTypeCell[@name='account-2']")).getText()).isEqualTo("Account 1002");
        assertThat(locator.findElement(driver, selector("accessibility", "login")).getText()).isEqualTo("Log in");
        assertThat(locator.findElement(driver, selector("iOSClassChain", "**/XCUIElementTypeCell[`label == \"Account 1003\"`]")).getText())
                .isEqualTo("Account 1003");
        assertThat(locator.findElement(driver, selector("iOSNsPredicateString", "type == 'XCUIElementTypeButton' AND label BEGINSWITH 'Log'")).getText())
                .isEqualTo("Log in");
        assertThat(locator.findElementByXpathText(driver, "Log in").getText()).isEqualTo("Log in");
    }

    @Test
    void anElementBelowTheScreenIsFoundAfterSwiping() {
        ElementLocator locator = elementLocatorFactory.getElementLocator("IOS");
        // The footer is not on the first screen, so a plain findElements finds nothing. The
        // locator must swipe until the footer appears, and the page source then records the swipe
        // and the scroll it caused.
        assertThat(driver.findElements(By.id("footer"))).isEmpty();
        assertThat(locator.findElement(driver, selector("id", "footer")).getText()).isEqualTo("Terms and conditions");
        assertThat(driver.getPageSource()).contains("last-swipe=\"195,633&gt;195,211\"", "scroll=\"0,406\"");
        assertThat(locator.findElementByXpathText(driver, "Terms").getText()).isEqualTo("Terms and conditions");
    }

    @Test
    void anElementThatIsNotThereCannotBeFound() {
        ElementLocator locator = elementLocatorFactory.getElementLocator("IOS");
        // When the element never appears, both lookups fail the same way: an
        // IllegalArgumentException with the same message.
        assertThatThrownBy(() -> locator.findElement(driver, selector("id", "help")))
                .isInstanceOf(IllegalArgumentException.class).hasMessage("Element cannot find");
        assertThatThrownBy(() -> locator.findElementByXpathText(driver, "Logout"))
                .isInstanceOf(IllegalArgumentException.class).hasMessage("Element cannot find");
    }

    @Test
    void itemsOnTheScreenAreCollected() throws Exception {
        // getItems is called on the autowired iOS locator directly, not through the factory, and
        // must gather all five cells whatever their order.
        assertThat(iosLocator.getItems(driver, By.className("XCUIElementTypeCell"))).extracting(WebElement::getText)
                .containsExactlyInAnyOrder("Account 1001", "Account 1002", "Account 1003", "Account 1004", "Account 1005");
    }
}
