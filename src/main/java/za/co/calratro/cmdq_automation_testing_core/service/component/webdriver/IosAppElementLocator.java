/*
 * Finds elements in an iOS app under Appium, swiping the screen until they are present and
 * visible. Both find methods build a By, rebuild the shared wait from the injected timeout, and
 * then call scrollUntilFindTheElementInView. That method waits and, after each timeout, swipes
 * half a screen down, up to ten times. setWait must run before checkElementIfVisible. A
 * WebDriverException escaping the scroll loop is rewrapped with the locator text, while reaching
 * the retry limit raises IllegalArgumentException from Spring's Assert.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

import com.google.common.collect.ImmutableList;

import io.appium.java_client.AppiumBy;
import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.interactions.PointerInput;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.Assert;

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
import static org.openqa.selenium.support.ui.ExpectedConditions.presenceOfElementLocated;
import static org.openqa.selenium.support.ui.ExpectedConditions.visibilityOfElementLocated;

@LazyTestComponent
@Qualifier("iosAppElementLocator")
public class IosAppElementLocator implements ElementLocator {

    /**
     * Static, not final, and shared by every instance. It is the fraction of half the screen that
     * each swipe covers.
     */
    static double SCROLL_RATIO = 0.5;
    /**
     * Swipes here take 500 ms, compared with 200 ms in the Android locator.
     */
    static Duration SCROLL_DUR = ofMillis(500);

    /**
     * Wait timeout in milliseconds from the webdriver.wait.timeout.milliseconds property.
     */
    @Value("${webdriver.wait.timeout.milliseconds}")
    private long timeout;
    WebDriverWait wait;
    Actions action;

    public void setWait(WebDriver driver) {
        this.wait = new WebDriverWait(driver, ofMillis(timeout));
    }

    /**
     * Shadows ElementLocator.ScrollDirection inside this class, so scroll here takes this enum,
     * not the interface one.
     */
    public enum ScrollDirection {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

    @Override
    public WebElement findElement(WebDriver driver, Map<String, String> elementMetadata) {
        setWait(driver);
        By by = getWebElementBySelectorType(elementMetadata);
        try {
            // Unlike the Android findElement, this scrolls while waiting, so an element further
            // down can be reached.
            scrollUntilFindTheElementInView(driver, by);
        } catch (WebDriverException webDriverException) {
            throw new WebDriverException(format("%s :-: Element cannot find", by.toString()));
        }
        return driver.findElement(by);
    }

    @Override
    public WebElement findElementByXpathText(WebDriver webDriver, String elementXpathContainsTextValue) {
        setWait(webDriver);
        // An XCUITest page source holds an element's text in its label attribute, not as a text node.
        // The value is put between single quotes as is, so it must not contain a single quote.
        By by = By.xpath("//*[contains(@label,'"+ elementXpathContainsTextValue +"')]");
        try {
            scrollUntilFindTheElementInView(webDriver, by);
        } catch (WebDriverException webDriverException) {
            throw new WebDriverException(format("%s :-: Element cannot find", by.toString()));
        }
        return webDriver.findElement(by);
    }

    /**
     * Needs setWait first. It returns true once the element is both present and visible; a timeout
     * throws from until, so false never comes back.
     */
    public boolean checkElementIfVisible(By by) {
        wait.until(
            and(
                presenceOfElementLocated(by),
                visibilityOfElementLocated(by)
            )
        );
        return true;
    }

    /**
     * Type names are case-sensitive, e.g. "className" and not "classname", and the value comes
     * from IOS_WebDriver_Element_Selector_Value. An unknown type gives null, and a missing type
     * key makes the switch throw NullPointerException.
     */
    private By getWebElementBySelectorType(Map<String, String> elementMetadata) {
        switch (elementMetadata.get("WebDriver_Element_Selector_Type")) {
            case "id":
                return id(elementMetadata.get("IOS_WebDriver_Element_Selector_Value"));
            case "name":
                return name(elementMetadata.get("IOS_WebDriver_Element_Selector_Value"));
            case "className":
                return className(elementMetadata.get("IOS_WebDriver_Element_Selector_Value"));
            case "cssSelector":
                return cssSelector(elementMetadata.get("IOS_WebDriver_Element_Selector_Value"));
            case "xpath":
                return xpath(elementMetadata.get("IOS_WebDriver_Element_Selector_Value"));
            case "linkText":
                return linkText(elementMetadata.get("IOS_WebDriver_Element_Selector_Value"));
            // The key here is "accessibility", while the Android locator expects
            // "accessibility_id".
            case "accessibility":
                return AppiumBy.accessibilityId(elementMetadata.get("IOS_WebDriver_Element_Selector_Value"));
            case "iOSClassChain":
                return AppiumBy.iOSClassChain(elementMetadata.get("IOS_WebDriver_Element_Selector_Value"));
            case "iOSNsPredicateString":
                return AppiumBy.iOSNsPredicateString(elementMetadata.get("IOS_WebDriver_Element_Selector_Value"));
            default:
                return null;
        }
    }

    private void scrollIntoElementView(WebDriver driver, WebElement ele) {
        Actions actions = new Actions(driver);
        actions.moveToElement(ele);
        actions.perform();
    }

    /**
     * Allows up to ten waits. After each timeout it moves the pointer onto the element looked up
     * by by. If that element is not in the tree, findElement throws out of the catch block and
     * ends the loop.
     */
    private void scrollUntilFindTheElement(WebDriver driver, By by) {
        int maxRetryCount = 10;
        while (true) {
            try {
                while (maxRetryCount > 0 && !checkElementIfVisible(by)) {
                }
                break;
            } catch (Exception e) {
                maxRetryCount--;
                Actions actions = new Actions(driver);
                actions.moveToElement(driver.findElement(by));
                actions.perform();
                if (maxRetryCount == 0) {
                    // Spring's Assert.isTrue(false, ...) throws IllegalArgumentException with this
                    // message, which a WebDriverException catch does not intercept.
                    Assert.isTrue(false, "Element cannot find");
                }
            }
        }
    }

    /**
     * Trace from a count of 10: each timeout lowers it by one and swipes down. The tenth timeout
     * leaves 0 after ten swipes and throws, so a 5000 ms timeout means up to about 50 s of
     * waiting.
     */
    private void scrollUntilFindTheElementInView(WebDriver driver, By key) {
        int maxRetryCount = 10;
        while (true){
            try {
                // checkElementIfVisible returns true or throws, so the first pass either breaks
                // out or goes to the catch.
                while (maxRetryCount > 0 && !checkElementIfVisible(key)) {
                }
                break;
            } catch (Exception e) {
                maxRetryCount--;
                scroll(driver, ScrollDirection.DOWN, SCROLL_RATIO);
                if (maxRetryCount == 0) {
                    Assert.isTrue(false, "Element cannot find");
                }
            }
        }
    }

    /**
     * On an AndroidDriver it repeats reading the source, collecting matches and swiping down,
     * until a swipe leaves the page source unchanged. An IOSDriver gets only the current matches,
     * and any other driver gets an empty set.
     */
    public Set<WebElement> getItems(WebDriver driver, By listItems) throws InterruptedException {
        String prevPageSource = "";
        Set<WebElement> items = new HashSet<>();
        if(driver instanceof AndroidDriver) {
            while (!isEndOfPage(driver, prevPageSource)) {
                prevPageSource = driver.getPageSource();
                for (WebElement el : driver.findElements(listItems)) {
                    items.add(el);
                }
                scroll(driver, ScrollDirection.DOWN, SCROLL_RATIO);
            }
        } else if(driver instanceof IOSDriver) {
            items = driver
                .findElements(listItems)
                .stream()
                .collect(Collectors.toSet());
        }
        return items;
    }

    private void scroll(WebDriver driver, ScrollDirection scrollDirection, double scrollRatio) {
        if (scrollRatio < 0 || scrollRatio > 1) {
            throw new Error("Scroll distance must be between 0 and 1");
        }
        Dimension size = driver.manage().window().getSize();
        System.out.println("SCREEN DIMENSION: - : " + size);
        // Example: a 390x844 window gives midPoint (195,422); ratio 0.5 gives top 211, bottom 633,
        // left 98 (195 minus 97 after truncation) and right 292.
        Point midPoint = new Point((int)(size.width * 0.5), (int)(size.height * 0.5));
        int bottom = midPoint.y + (int)((midPoint.y * scrollRatio));
        int top = midPoint.y - (int)((midPoint.y * scrollRatio));
        int left = midPoint.x - (int)((midPoint.x * scrollRatio));
        int right = midPoint.x + (int)((midPoint.x * scrollRatio));
        if (scrollDirection == ScrollDirection.UP) {
            swipe(driver, new Point(midPoint.x, top), new Point(midPoint.x, bottom), SCROLL_DUR);
        } else if (scrollDirection == ScrollDirection.DOWN) {
            // DOWN drags from bottom to top, e.g. (195,633) to (195,211), revealing content below.
            swipe(driver, new Point(midPoint.x, bottom), new Point(midPoint.x, top), SCROLL_DUR);
        } else if (scrollDirection == ScrollDirection.LEFT) {
            swipe(driver, new Point(left, midPoint.y), new Point(right, midPoint.y), SCROLL_DUR);
        } else {
            // RIGHT, and a null direction, swipe from right to left.
            swipe(driver, new Point(right, midPoint.y), new Point(left, midPoint.y), SCROLL_DUR);
        }
    }

    /**
     * One touch sequence: instant move to start, press, move to end over duration, release. The
     * driver must be an AppiumDriver or the cast throws ClassCastException.
     */
    protected static void swipe(WebDriver driver, Point start, Point end, Duration duration) {
        PointerInput input =
            new PointerInput(PointerInput.Kind.TOUCH, "finger1");
        Sequence swipe = new Sequence(input, 0);
        swipe.addAction(
            input.createPointerMove(Duration.ZERO, PointerInput.Origin.viewport(), start.x, start.y)
        );
        swipe.addAction(input.createPointerDown(PointerInput.MouseButton.LEFT.asArg()));
        swipe
            .addAction(input
                .createPointerMove(duration, PointerInput.Origin.viewport(), end.x, end.y));
        swipe.addAction(input.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));
        ((AppiumDriver)driver)
            .perform(ImmutableList.of(swipe));
    }

    /**
     * Exact string equality with the current page source.
     */
    private boolean isEndOfPage(WebDriver driver, String pageSource) {
        return pageSource.equals(driver.getPageSource());
    }

}
