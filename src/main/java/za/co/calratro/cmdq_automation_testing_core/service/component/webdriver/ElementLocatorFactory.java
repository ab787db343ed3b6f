/*
 * Hands out one of three injected ElementLocator beans, chosen by platform name. getElementLocator
 * matches the exact, case-sensitive strings "ANDROID" and "IOS". Any other value, such as
 * "android" or null, gets the web browser locator.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Qualifier;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyAutowired;
import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;

@LazyTestComponent
public class ElementLocatorFactory {

    public enum ElementLocatorType {
        ANDROID, IOS, WEB_BROWSER
    }

    @LazyAutowired
    @Qualifier("webBrowserElementLocator")
    private ElementLocator webBrowserElementLocator;

    @LazyAutowired
    @Qualifier("androidAppElementLocator")
    private ElementLocator androidAppElementLocator;

    @LazyAutowired
    @Qualifier("iosAppElementLocator")
    private ElementLocator iosAppElementLocator;

    public ElementLocator getElementLocator(String elementLocatorType) {
        // A switch on a null String throws NullPointerException, so null is replaced first and
        // then reaches the default branch.
        if (Objects.isNull(elementLocatorType))
            elementLocatorType = "";
        switch (elementLocatorType) {
            case "ANDROID":
                return androidAppElementLocator;
            case "IOS":
                return iosAppElementLocator;
            default:
                return webBrowserElementLocator;
        }
    }

}
