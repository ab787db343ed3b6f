/*
 * Common contract for finding one element, either from selector metadata or by contained text,
 * plus the four scroll directions.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

import java.util.Map;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public interface ElementLocator {

    enum ScrollDirection {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

    WebElement findElement(WebDriver webDriver, Map<String, String> elementMetadata);

    WebElement findElementByXpathText(WebDriver webDriver, String elementXpathContainsTextValue);
}
