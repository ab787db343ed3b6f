/*
 * Picks the iOS or Android Appium instance from the configured platform name. Both instances are
 * injected lazily by qualifier.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.appiumdriver;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyAutowired;
import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveInstance;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local.LocalWebDriveNewInstanceCreator;

@LazyTestComponent
@Qualifier("appiumLocalWebDriveNewInstanceCreator")
public class AppiumLocalWebDriveNewInstanceCreator implements LocalWebDriveNewInstanceCreator {

    @Value("${appium.platform.name}")
    private String platformName;

    @LazyAutowired
    @Qualifier("androidAppiumDriverInstance")
    private WebDriveInstance androidAppiumDriverInstance;

    @LazyAutowired
    @Qualifier("iosAppiumDriverInstance")
    private WebDriveInstance iosAppiumDriverInstance;

    @Override
    public WebDriveInstance getWebDriveNewInstanceCreator() {

        // Upper-cases the name, so "ios" and "iOS" both select iOS. Every other name, including an
        // unknown one, gets the Android instance, and a null name throws NullPointerException.
        switch (platformName.toUpperCase()) {
            case "IOS":
                return iosAppiumDriverInstance;
            default:
                return androidAppiumDriverInstance;
        }
    }
}
