/*
 * Exercises element lookup and page-object helpers in a browser session, plus the two web-page
 * verifiers that compare page texts with control data. The PER_CLASS lifecycle lets @BeforeAll and
 * @AfterAll be instance methods. As a result, one server, one session for the current thread and
 * one loaded page are shared by every test, and helpers that change the page leave those changes
 * for later tests. The wait timeout is 300 ms, which keeps the failing lookups short. The
 * verifiers are fetched from the context and given an AssertionTestContext with a CSV field
 * mapping. The last check runs on another thread to show that the verifiers read the browser of
 * the calling thread.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

import za.co.calratro.cmdq_automation_testing_core.LibraryTestApplication;
import za.co.calratro.cmdq_automation_testing_core.WebPages;
import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.service.Diff;
import za.co.calratro.cmdq_automation_testing_core.service.WebDriverService;
import za.co.calratro.cmdq_automation_testing_core.service.verification.TestVerifier;
import za.co.calratro.cmdq_automation_testing_core.service.verification.TestWebPageDataFromControlMapTestVerifier;
import za.co.calratro.cmdq_automation_testing_core.service.verification.TestWebPageDataFromControlXmlTestVerifier;
import za.co.calratro.cmdq_automation_testing_core.util.ObjectXmlConvertor;
import za.co.calratro.cmdq_automation_testing_core.web_pages.WebPage;

/**
 * Web elements found and used in Chromium, and web page texts verified.
 */
@SpringBootTest(classes = LibraryTestApplication.class, properties = "webdriver.wait.timeout.milliseconds=300")
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class WebElementsTest {

    /**
     * One page holds every fixture. The late paragraph sits below a 4000 px spacer and stays
     * hidden until a scroll event fires, so only scrolling can show it.
     */
    static final String PAGE = "<form><input id='customer-id' name='customerId' class='field'></form>"
            + "<a href='#opened' id='open'>Open account</a><p class='row'>Row 1</p><p class='row'>Row 2</p>"
            + "<div class='customer'><span class='name'>Thandi Nkosi</span> lives in <span class='city'>Durban</span></div>"
            + "<button id='save' onclick=\"document.getElementById('status').textContent='Saved'\">Save</button><span id='status'></span>"
            + "<button id='confirm' onclick=\"this.textContent='Confirmed'\">Confirm</button>"
            + "<div class='popup'><button onclick=\"this.parentNode.remove()\">Close</button></div>"
            + "<div style='height:4000px'></div><p id='late' style='display:none'>Below the fold</p>"
            + "<script>window.addEventListener('scroll', () => document.getElementById('late').style.display = 'block');</script>";

    /** A page object, as test projects write them. */
    static class CustomerPage extends WebPage {
        /**
         * The wait is built here with its own 2 s timeout, separate from the 300 ms property.
         */
        CustomerPage(WebDriver driver) {
            setDriver(driver);
            setDriverWait(new WebDriverWait(driver, Duration.ofSeconds(2)));
            setJavascriptExecutor((JavascriptExecutor) driver);
        }
    }

    @Autowired
    private WebDriverLocalManager webDriverLocalManager;
    @Autowired
    private ElementLocatorFactory elementLocatorFactory;
    @Autowired
    private WebDriverService webDriverService;
    @Autowired
    private ApplicationContext context;

    private WebPages pages;
    private WebDriver driver;

    @BeforeAll
    void openPage() throws Exception {
        // Kept for the whole class because the lifecycle is PER_CLASS. The session is keyed by the
        // current thread, which elementsAreFoundOnTheThreadsBrowser relies on.
        pages = new WebPages(Map.of("customer", PAGE));
        webDriverLocalManager.createNewWebDriver(Thread.currentThread(), "desktop");
        driver = webDriverLocalManager.getWebDriver(Thread.currentThread());
        driver.get(pages.url("customer"));
    }

    @AfterAll
    void closePage() {
        driver.quit();
        pages.close();
    }

    static Map<String, String> selector(String type, String value) {
        // Unlike the iOS selectors, these put the value under WebDriver_Element_Selector_Value.
        return Map.of("WebDriver_Element_Selector_Type", type, "WebDriver_Element_Selector_Value", value);
    }

    @Test
    void theBrowserLocatorFindsElementsByEachSelectorType() {
        ElementLocator locator = elementLocatorFactory.getElementLocator("WEB_BROWSER");
        // The default Object.toString form reveals the concrete class. A null key must then give
        // back the very same instance as WEB_BROWSER.
        assertThat(locator.toString()).startsWith(WebBrowserElementLocator.class.getName() + "@");
        assertThat(elementLocatorFactory.getElementLocator(null)).isSameAs(locator);

        assertThat(locator.findElement(driver, selector("id", "customer-id")).getAttribute("name")).isEqualTo("customerId");
        assertThat(locator.findElement(driver, selector("name", "customerId")).getAttribute("id")).isEqualTo("customer-id");
        assertThat(locator.findElement(driver, selector("className", "field")).getAttribute("id")).isEqualTo("customer-id");
        assertThat(locator.findElement(driver, selector("cssSelector", ".customer .city")).getText()).isEqualTo("Durban");
        // XPath positions count from 1, so [2] picks the second row.
        assertThat(locator.findElement(driver, selector("xpath", "//p[@class='row'][2]")).getText()).isEqualTo("Row 2");
        assertThat(locator.findElement(driver, selector("linkText", "Open account")).getAttribute("id")).isEqualTo("open");
        assertThat(locator.findElementByXpathText(driver, "Row 2").getTagName()).isEqualTo("p");
    }

    @Test
    void anElementShownOnlyAfterScrollingIsFoundAfterPagingDown() {
        // The page is reloaded so the late paragraph is hidden again even if an earlier test
        // scrolled the shared page.
        driver.get(pages.url("customer"));
        assertThat(driver.findElement(By.id("late")).isDisplayed()).isFalse();
        assertThat(elementLocatorFactory.getElementLocator("WEB_BROWSER").findElement(driver, selector("id", "late")).getText())
                .isEqualTo("Below the fold");
    }

    @Test
    void anAbsentElementCannotBeFound() {
        // Here the failure is a WebDriverException whose message begins with the By description,
        // unlike the iOS locator's IllegalArgumentException.
        assertThatThrownBy(() -> elementLocatorFactory.getElementLocator("WEB_BROWSER").findElement(driver, selector("id", "absent")))
                .isInstanceOf(WebDriverException.class).hasMessageStartingWith("By.id: absent :-: Element cannot find");
    }

    @Test
    void elementsAreFoundOnTheThreadsBrowser() {
        // The driver is looked up by the current thread, the one openPage registered, and the
        // className type yields both rows in page order.
        assertThat(webDriverService.getWebElementsWithByClass(Thread.currentThread(), "row", "className"))
                .extracting(element -> element.getText()).containsExactly("Row 1", "Row 2");
    }

    @Test
    void pageObjectHelpers() throws Exception {
        // Order matters here. isActive must see the popup before handlePopup clicks its Close
        // button, and that click removes the whole popup div.
        CustomerPage page = new CustomerPage(driver);
        page.writeText(By.id("customer-id"), "C-1");
        assertThat(page.waitElement(By.id("customer-id")).getAttribute("value")).isEqualTo("C-1");
        page.click(By.id("save"));
        assertThat(page.readText(By.id("status"))).isEqualTo("Saved");
        // jsClick clicks through script, and the button's own handler still runs and rewrites its
        // text.
        page.jsClick(By.id("confirm"));
        assertThat(page.readText(By.id("confirm"))).isEqualTo("Confirmed");
        assertThat(page.isActive(By.cssSelector(".popup"))).isTrue();
        assertThat(page.waitElements(driver.findElements(By.className("row")))).extracting(row -> row.getText()).containsExactly("Row 1", "Row 2");
        page.handlePopup(By.cssSelector(".popup button"));
        assertThat(driver.findElements(By.cssSelector(".popup"))).isEmpty();
    }

    /**
     * Used by both verifier tests. The CSV maps test-side field names to control-side names. The
     * verifier bean is fetched on each call and given this context before verify runs.
     */
    Diff verifyPage(Class<? extends TestVerifier> verifierType, AssertionTestContext assertionTestContext) throws Exception {
        assertionTestContext.setAssertionFieldMapping(Path.of("src/test/resources/demo/testdata/qa/web-page-mapping.csv"),
                "Test_Source_Field_Name", "Control_Source_Field_Name");
        TestVerifier verifier = context.getBean(verifierType);
        verifier.setAssertionTestContext(assertionTestContext);
        return verifier.verify();
    }

    @Test
    void pageTextsAreVerifiedAgainstAControlMap() throws Exception {
        // A control value that is only part of the page's name text still counts as a match here,
        // and both mapped fields produce a result.
        Diff matching = verifyPage(TestWebPageDataFromControlMapTestVerifier.class, AssertionTestContext.builder().fieldsToExclude(Set.of())
                .controlSourceMap(Map.of("customerName", "Nkosi", "customerCity", "Durban")).build());
        assertThat(matching.hasDifference()).as(matching.getAssertionErrorMessages()).isFalse();
        assertThat(matching.getAssertionResults()).hasSize(2);

        Diff changed = verifyPage(TestWebPageDataFromControlMapTestVerifier.class, AssertionTestContext.builder().fieldsToExclude(Set.of())
                .controlSourceMap(Map.of("customerName", "Thandi Nkosi", "customerCity", "Pretoria")).build());
        // Only the city mismatch is reported, so the full-name control value matches as well.
        assertThat(changed.getAssertionErrorMessages()).isEqualTo("VALUE MISMATCH: Expected customer_city value is <Pretoria>, but received value <>\n");
    }

    @Test
    void pageTextsAreVerifiedAgainstAControlXml() throws Exception {
        // The values are blank, yet the comparison matches the page texts. The verifier therefore
        // takes its test values from the browser, and the keys only name which fields to read.
        Map<String, Object> testMap = Map.of("customer_name", "", "customer_city", "");
        Diff matching = verifyPage(TestWebPageDataFromControlXmlTestVerifier.class, AssertionTestContext.builder().fieldsToExclude(Set.of())
                .testSourceMap(testMap).controlSourceXml(ObjectXmlConvertor.convertStringToXMLDocument(
                        "<customer><customerName>Thandi Nkosi</customerName><customerCity>Durban</customerCity></customer>")).build());
        assertThat(matching.hasDifference()).isFalse();
        assertThat(matching.getAssertionResults()).hasSize(2);

        // customerCity is excluded, so the Pretoria mismatch is not reported and only the name
        // comparison fails.
        Diff changed = verifyPage(TestWebPageDataFromControlXmlTestVerifier.class, AssertionTestContext.builder().fieldsToExclude(Set.of("customerCity"))
                .testSourceMap(Map.of("customer_name", "T Nkosi", "customer_city", "")).controlSourceXml(ObjectXmlConvertor.convertStringToXMLDocument(
                        "<customer><customerName>T Nkosi</customerName><customerCity>Pretoria</customerCity></customer>")).build());
        assertThat(changed.getAssertionErrorMessages()).isEqualTo("VALUE MISMATCH: Expected customer_name value is <T Nkosi>, but received value <null>\n");

        // On a thread without a browser the page cannot be read.
        Diff noPage = Executors.newSingleThreadExecutor().submit(() -> verifyPage(TestWebPageDataFromControlXmlTestVerifier.class,
                AssertionTestContext.builder().fieldsToExclude(Set.of()).testSourceMap(Map.of("customer_name", "T Nkosi", "customer_city", "Durban"))
                        .controlSourceXml(ObjectXmlConvertor.convertStringToXMLDocument(
                                "<customer><customerName>Thandi Nkosi</customerName><customerCity>Durban</customerCity></customer>")).build())).get();
        // The executor thread has no browser registered, so neither field reaches the test source,
        // and each is reported as missing.
        assertThat(noPage.getAssertionErrorMessages()).isEqualTo("customer_name is missing in the test source structure\ncustomer_city is missing in the test source structure\n");
    }
}
