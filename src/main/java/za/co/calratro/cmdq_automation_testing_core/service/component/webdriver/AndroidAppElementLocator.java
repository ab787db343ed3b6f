/*
 * Finds elements in an Android app under Appium and scrolls the screen with touch swipes.
 * findElement turns a metadata map into a By locator, builds a fresh wait from the injected
 * timeout, and waits only for the element to be present. findElementByXpathText waits with scroll
 * retries, swiping half a screen down between timeouts. The wait field is shared state: setWait
 * must run before checkElementIfVisible, and each find call rebuilds it for its own driver. scroll
 * works out swipe points from the window size and passes them to swipe, which needs an
 * AppiumDriver.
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
import static org.openqa.selenium.support.ui.ExpectedConditions.presenceOfElementLocated;

@LazyTestComponent
@Qualifier("androidAppElementLocator")
public class AndroidAppElementLocator implements ElementLocator {

    /**
     * Static and not final, so a change affects every instance. It is the fraction of the
     * half-width or half-height that a swipe covers, measured from the screen centre.
     */
    static double SCROLL_RATIO = 0.5;
    /**
     * Time the finger takes to move from the start point to the end point of each swipe.
     */
    static Duration SCROLL_DUR = ofMillis(200);

    /**
     * Wait timeout in milliseconds, read from the webdriver.wait.timeout.milliseconds property.
     * Each wait may block this long before it throws.
     */
    @Value("${webdriver.wait.timeout.milliseconds}")
    private long timeout;
    WebDriverWait wait;

    /**
     * Replaces the shared wait with one bound to this driver. checkElementIfVisible uses whichever
     * wait was set last, so this must run first.
     */
    public void setWait(WebDriver driver) {
        this.wait = new WebDriverWait(driver, ofMillis(timeout));
    }

    @Override
    public WebElement findElement(WebDriver driver, Map<String, String> elementMetadata) {
        setWait(driver);
        By by = getWebElementBySelectorType(elementMetadata);
        try {
            // Waits only for presence, with no scrolling, unlike findElementByXpathText.
            this.wait.until(presenceOfElementLocated(by));
        } catch (WebDriverException webDriverException) {
            // A timeout or any other WebDriverException from the wait is replaced by one that
            // names the locator, e.g. "By.id: login :-: Element cannot find". The original cause
            // is not attached.
            throw new WebDriverException(format("%s :-: Element cannot find", by.toString()));
        }
        // Looks the element up again after the wait succeeds and returns the first match.
        return driver.findElement(by);
    }

    @Override
    public WebElement findElementByXpathText(WebDriver driver, String elementXpathContainsTextValue) {
        setWait(driver);
        // A UiAutomator2 page source holds an element's text in its text attribute, not as a text node.
        // The value is put between single quotes as is, so it must not contain a single quote.
        By by = By.xpath("//*[contains(@text,'"+ elementXpathContainsTextValue +"')]");
        try {
            // This wait scrolls down once on a timeout and waits again before giving up.
            scrollUntilFindTheElementInView(driver, by);
        } catch (WebDriverException webDriverException) {
            throw new WebDriverException(format("%s :-: Element cannot find", by.toString()));
        }
        return driver.findElement(by);
    }

    /**
     * Needs setWait first. ExpectedConditions.and yields true once both conditions hold; otherwise
     * until throws TimeoutException. Callers therefore get true or an exception, never false.
     */
    public boolean checkElementIfVisible(By by) {
        return this.wait.until(and(
            presenceOfElementLocated(by),
            elementToBeClickable(by)
        ));
    }

    /**
     * Precondition: the map holds WebDriver_Element_Selector_Type, or toLowerCase throws
     * NullPointerException. The value comes from Android_WebDriver_Element_Selector_Value; for
     * example, type "XPath" with value "//android.widget.Button" gives By.xpath.
     */
    public By getWebElementBySelectorType(Map<String, String> elementMetadata) {
        // the selector type is lower-cased before matching
        switch (elementMetadata.get("WebDriver_Element_Selector_Type").toLowerCase()) {
            case "id":
                return id(elementMetadata.get("Android_WebDriver_Element_Selector_Value"));
            case "name":
                return name(elementMetadata.get("Android_WebDriver_Element_Selector_Value"));
            case "classname":
                return className(elementMetadata.get("Android_WebDriver_Element_Selector_Value"));
            case "cssselector":
                return cssSelector(elementMetadata.get("Android_WebDriver_Element_Selector_Value"));
            case "xpath":
                return xpath(elementMetadata.get("Android_WebDriver_Element_Selector_Value"));
            case "linktext":
                return linkText(elementMetadata.get("Android_WebDriver_Element_Selector_Value"));
            case "accessibility_id":
                // accessibilityId is a static method reached through a subclass of AppiumBy, so
                // this builds an accessibility-id locator, not a UiAutomator one.
                return AppiumBy.ByAndroidUIAutomator.accessibilityId(elementMetadata.get("Android_WebDriver_Element_Selector_Value"));
            case "uiselector_text":
                // The value is passed unchanged as a UiAutomator expression.
                return AppiumBy.androidUIAutomator(elementMetadata.get("Android_WebDriver_Element_Selector_Value"));
        }
        // Any other type yields null, including "accessibility", which is the key the iOS locator
        // uses.
        return null;
    }

    /**
     * Moves the pointer onto the element with Actions; no swipe takes place.
     */
    public void scrollIntoElementView(WebDriver driver, WebElement ele) {
        Actions actions = new Actions(driver);
        actions.moveToElement(ele);
        actions.perform();
    }

    /**
     * With a retry count of 2, the first timeout scrolls down half a screen and waits once more,
     * so an element that the scroll reveals is found. The second timeout scrolls and throws.
     */
    public void scrollUntilFindTheElementInView(WebDriver driver, By key) {
        int maxRetryCount = 2;
        while (true){
            try {
                // Each checkElementIfVisible call returns true or throws, so this loop never
                // spins: true leads to the break, and a timeout lands in the catch.
                while (maxRetryCount > 0 && !checkElementIfVisible(key)) {
                }
                break;
            } catch (Exception e) {
                e.printStackTrace();
                maxRetryCount--;
                scroll(driver, ScrollDirection.DOWN, SCROLL_RATIO);
                if (maxRetryCount == 0) {
                    throw new WebDriverException("Element cannot find");
                }
            }
        }
    }

    /**
     * Collects list items on an AndroidDriver by repeating four steps: read the page source, add
     * every current match, swipe down, then compare the new source with the one read before the
     * swipe. The loop stops when they are equal, meaning the swipe moved nothing.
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
            // An IOSDriver gets only the items matched right now, with no scrolling; any other
            // driver gets an empty set.
            items = driver
                .findElements(listItems)
                .stream()
                .collect(Collectors.toSet());
        }
        return items;
    }

    public void scroll(WebDriver driver, ScrollDirection scrollDirection, double scrollRatio) {
        // A ratio above 1 would put swipe points off the screen, e.g. bottom at 2.5 times the
        // centre height. Ratios outside 0 to 1 throw an Error rather than an Exception.
        if (scrollRatio < 0 || scrollRatio > 1) {
            throw new Error("Scroll distance must be between 0 and 1");
        }
        Dimension size = driver.manage().window().getSize();
        System.out.println("SCREEN DIMENSION: - : " + size);
        Point midPoint = new Point((int)(size.width * 0.5), (int)(size.height * 0.5));
        // Example: a 1080x2340 window gives midPoint (540,1170); with ratio 0.5 that gives bottom
        // 1755, top 585, left 270 and right 810.
        int bottom = midPoint.y + (int)((midPoint.y * scrollRatio));
        int top = midPoint.y - (int)((midPoint.y * scrollRatio));
        int left = midPoint.x - (int)((midPoint.x * scrollRatio));
        int right = midPoint.x + (int)((midPoint.x * scrollRatio));
        if (scrollDirection == ScrollDirection.UP) {
            swipe(driver, new Point(midPoint.x, top), new Point(midPoint.x, bottom), SCROLL_DUR);
        } else if (scrollDirection == ScrollDirection.DOWN) {
            // DOWN drags the finger from bottom to top, e.g. (540,1755) to (540,585), which pushes
            // content up to show what lies below.
            swipe(driver, new Point(midPoint.x, bottom), new Point(midPoint.x, top), SCROLL_DUR);
        } else if (scrollDirection == ScrollDirection.LEFT) {
            swipe(driver, new Point(left, midPoint.y), new Point(right, midPoint.y), SCROLL_DUR);
        } else {
            // RIGHT, and any other value including null, drags from right to left.
            swipe(driver, new Point(right, midPoint.y), new Point(left, midPoint.y), SCROLL_DUR);
        }
    }

    /**
     * Builds one touch sequence: jump to start with no delay, press, move to end over duration,
     * release. The cast requires an AppiumDriver; any other WebDriver throws ClassCastException.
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
     * True only when the current page source is exactly equal to the given string.
     */
    public boolean isEndOfPage(WebDriver driver, String pageSource) {
        return pageSource.equals(driver.getPageSource());
    }

}
