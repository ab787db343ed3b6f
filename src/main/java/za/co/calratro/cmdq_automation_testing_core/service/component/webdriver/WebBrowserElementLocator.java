/*
 * Finds elements on web pages through Selenium, pressing Page Down until they are visible and
 * clickable. findElement maps metadata to a By, rebuilds the shared wait from the injected
 * timeout, and runs scrollUntilFindTheElement, which waits up to ten times and presses Page Down
 * after each timeout. findElementByXpathText builds a text-node XPath and runs the same loop.
 * setWait must come before checkElementIfVisible, because the wait field holds only the last
 * driver given.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

import java.util.Map;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;

import static java.lang.String.format;
import static java.time.Duration.ofMillis;
import static org.openqa.selenium.By.className;
import static org.openqa.selenium.By.cssSelector;
import static org.openqa.selenium.By.id;
import static org.openqa.selenium.By.linkText;
import static org.openqa.selenium.By.name;
import static org.openqa.selenium.By.xpath;
import static org.openqa.selenium.support.ui.ExpectedConditions.and;
import static org.openqa.selenium.support.ui.ExpectedConditions.elementToBeClickable;
import static org.openqa.selenium.support.ui.ExpectedConditions.visibilityOfElementLocated;

@LazyTestComponent
@Qualifier("webBrowserElementLocator")
public class WebBrowserElementLocator implements ElementLocator {

    /**
     * Wait timeout in milliseconds from the webdriver.wait.timeout.milliseconds property.
     */
    @Value("${webdriver.wait.timeout.milliseconds}")
    private long timeout;
    WebDriverWait wait;

    public void setWait(WebDriver driver) {
        this.wait = new WebDriverWait(driver, ofMillis(timeout));
    }

    @Override
    public WebElement findElement(WebDriver driver, Map<String, String> elementMetadata) {
        setWait(driver);
        By by = getWebElementBySelectorType(elementMetadata);
        try {
            scrollUntilFindTheElement(driver, by);
        } catch (WebDriverException webDriverException) {
            // Replaces the failure with one whose message starts with the locator text, e.g.
            // "By.cssSelector: .btn :-: Element cannot find".
            throw new WebDriverException(format("%s :-: Element cannot find", by.toString()));
        }
        return driver.findElement(by);
    }

    @Override
    public WebElement findElementByXpathText(WebDriver webDriver, String elementXpathContainsTextValue) {
        setWait(webDriver);
        // Matches elements whose own text nodes contain the value. The value sits between single
        // quotes with no escaping, so it must not contain a single quote.
        By by = By.xpath("//*[contains(text(),'"+ elementXpathContainsTextValue +"')]");
        // There is no catch here, so a failure surfaces with the plain "Element cannot find"
        // message, without the locator.
        scrollUntilFindTheElement(webDriver, by);
        return webDriver.findElement(by);
    }

    /**
     * The element must be both visible and clickable. This returns true or throws on timeout,
     * never false.
     */
    public boolean checkElementIfVisible(By by) {
        this.wait.until(and(
            visibilityOfElementLocated(by),
            elementToBeClickable(by)
        ));
        return true;
    }

    /**
     * Type names are case-sensitive, and the value comes from WebDriver_Element_Selector_Value.
     * Appium-only types such as accessibility are not handled and, like any unknown type, yield
     * null.
     */
    public By getWebElementBySelectorType(Map<String, String> elementMetadata) {
        switch (elementMetadata.get("WebDriver_Element_Selector_Type")) {
            case "id":
                return id(elementMetadata.get("WebDriver_Element_Selector_Value"));
            case "name":
                return name(elementMetadata.get("WebDriver_Element_Selector_Value"));
            case "className":
                return className(elementMetadata.get("WebDriver_Element_Selector_Value"));
            case "cssSelector":
                return cssSelector(elementMetadata.get("WebDriver_Element_Selector_Value"));
            case "xpath":
                return xpath(elementMetadata.get("WebDriver_Element_Selector_Value"));
            case "linkText":
                return linkText(elementMetadata.get("WebDriver_Element_Selector_Value"));
            default:
                return null;
        }
    }

    public void scrollIntoElementView(WebDriver driver, WebElement ele) {
        Actions actions = new Actions(driver);
        actions.moveToElement(ele);
        actions.perform();
    }

    /**
     * At most ten timeouts: each lowers the count and sends Page Down, and the tenth throws after
     * its key press. With a 5000 ms timeout that is up to about 50 s.
     */
    public void scrollUntilFindTheElement(WebDriver driver, By by) {
        driver.manage().window().getSize();
        int maxRetryCount = 10;
        while (true){
            try {
                while (maxRetryCount > 0 && !checkElementIfVisible(by)) {
                }
                break;
            } catch (Exception e) {
                maxRetryCount--;
                pageDown(driver);
                if (maxRetryCount == 0) {
                    throw new WebDriverException("Element cannot find");
                }
            }
        }
    }

    private void scrollIntoView(WebDriver driver, By by) {
        ((JavascriptExecutor)driver).executeAsyncScript("arguments[0].scrollIntoView();", driver.findElement(by));
    }

    private void scrollBy(WebDriver driver) {
        ((JavascriptExecutor)driver).executeAsyncScript("window.scrollBy(0,200)");
    }

    /**
     * Scrolls the window to absolute pixel coordinates, e.g. scroll(0,800) for x 0 and y 800.
     */
    private void scrollTo(WebDriver driver, int xAxisPixels, int yAxisPixels) {
        ((JavascriptExecutor) driver).executeScript(format("scroll(%s,%s)", xAxisPixels, yAxisPixels));
    }

    /**
     * A single press and release of PAGE_DOWN through Actions, which goes to the element that has
     * focus.
     */
    private void pageDown(WebDriver driver) {
        new Actions(driver)
                .keyDown(Keys.PAGE_DOWN)
                .keyUp(Keys.PAGE_DOWN)
                .build()
                .perform();
    }

}
