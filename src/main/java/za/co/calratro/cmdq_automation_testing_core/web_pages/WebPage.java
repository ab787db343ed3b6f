/*
 * Base class for Selenium page objects: each interaction first waits through driverWait for the
 * element, then reads, types or clicks it. The driver, wait, JavaScript executor and logger fields
 * must be set before any method is called. Lombok generates their getters and setters.
 */
package za.co.calratro.cmdq_automation_testing_core.web_pages;

import java.util.List;

import lombok.Data;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.PageFactory;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import za.co.calratro.cmdq_automation_testing_core.util.LogUtil;

@Data
public abstract class WebPage {
    protected WebDriver driver;
    protected WebDriverWait driverWait;
    protected JavascriptExecutor javascriptExecutor;
    protected LogUtil logUtil;

    private void init() {
        PageFactory.initElements(driver, this);
    }

    public  <T> WebElement waitElement(T elementAttr) {
        // Chooses the wait by the runtime class name: a locator such as By.ById waits for presence
        // in the DOM, while anything else is cast to WebElement and waits for visibility.
        if (elementAttr.getClass().getName().contains("By")) {
            return driverWait.until(ExpectedConditions.presenceOfElementLocated((By) elementAttr));
        } else {
            return driverWait.until(ExpectedConditions.visibilityOf((WebElement) elementAttr));
        }
    }

    public  <T> List<WebElement> waitElements(T elementAttr) {
        if (elementAttr.getClass().getName().contains("By")) {
            return driverWait.until(ExpectedConditions.presenceOfAllElementsLocatedBy((By) elementAttr));
        } else {
            // A non-By argument must be a List of WebElement, or the cast fails.
            return driverWait.until(ExpectedConditions.visibilityOfAllElements((List<WebElement>) elementAttr));
        }
    }

    public <T> boolean isActive(T elementAttr) {
        // Because of the wait, an element that never appears throws a timeout instead of returning
        // false.
        return waitElement(elementAttr).isDisplayed();
    }

    public <T> void click(T elementAttr) {
        waitElement(elementAttr).click();
    }

    public void jsClick(By by) {
        // Waits for visibility, then clicks through the browser's JavaScript instead of
        // WebDriver's native click.
        javascriptExecutor.executeScript("arguments[0].click();", driverWait.until(ExpectedConditions.visibilityOfElementLocated(by)));
    }

    public <T> void writeText(T elementAttr, String text) {
        waitElement(elementAttr).sendKeys(text);
    }

    public <T> String readText(T elementAttr) {
        return waitElement(elementAttr).getText();
    }

    public <T> String readTextErrorMessage(T elementAttr) {
        try{
            return waitElement(elementAttr).getText();
        } catch (Throwable ex){
            throw ex;
        }
    }

    public void handlePopup(By by) throws InterruptedException {
        // Throws a timeout if nothing matches within the wait, so the list below is looked up
        // again only after at least one match has appeared.
        waitElements(by);
        List<WebElement> popup = driver.findElements(by);
        if (!popup.isEmpty()) {
            popup.get(0).click();
        }
    }
}
