package za.co.calratro.cmdq_automation_testing_core.service;

import java.util.List;
import java.util.Map;

import org.openqa.selenium.WebElement;
import org.springframework.beans.factory.annotation.Autowired;

import za.co.calratro.cmdq_automation_testing_core.annotation.TestScope;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebBrowserElementLocator;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriverLocalManager;

/**
 * Finds web elements on the page of the browser that WebDriverLocalManager holds for a thread.
 */
@TestScope
public class WebDriverService {

    @Autowired
    private WebDriverLocalManager webDriverLocalManager;

    @Autowired
    private WebBrowserElementLocator webBrowserElementLocator;

    /**
     * All elements matching the selector; the selector type is read as the browser locator reads
     * it (id, name, className, cssSelector, xpath, linkText).
     */
    public List<WebElement> getWebElementsWithByClass(Thread webDriverThread, String selectorValue, String selectorType) {
        return webDriverLocalManager.getWebDriver(webDriverThread).findElements(
                webBrowserElementLocator.getWebElementBySelectorType(Map.of(
                        "WebDriver_Element_Selector_Type", selectorType,
                        "WebDriver_Element_Selector_Value", selectorValue)));
    }
}
