/*
 * Maps a device type to a local creator bean: "desktop" to the Selenium creator and "mobile" to
 * the Appium creator. The bean exists only when the "remote" profile is not active. Both creators
 * are injected lazily by qualifier, so neither is resolved until it is first used.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Profile;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyAutowired;
import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveNewInstanceCreator;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveNewInstanceCreatorFactoryBean;

@LazyTestComponent
@Profile("!remote")
@Qualifier("localWebDriveNewInstanceCreatorFactoryBean")
public class LocalWebDriveNewInstanceCreatorFactoryBean implements WebDriveNewInstanceCreatorFactoryBean {

    @Autowired
    private ApplicationContext context;

    @LazyAutowired
    @Qualifier("seleniumLocalWebDriveNewInstanceCreator")
    private WebDriveNewInstanceCreator seleniumLocalWebDriveNewInstanceCreator;

    @LazyAutowired
    @Qualifier("appiumLocalWebDriveNewInstanceCreator")
    private WebDriveNewInstanceCreator appiumLocalWebDriveNewInstanceCreator;

    @Override
    public WebDriveNewInstanceCreator getWebDriveNewInstanceCreatorFactory(String deviceType) {
        // The match is exact and case-sensitive, so "Desktop" or "MOBILE" falls through to the
        // null return. A null deviceType makes the switch throw NullPointerException.
        switch (deviceType) {
            case "desktop":
                return seleniumLocalWebDriveNewInstanceCreator;
            case "mobile":
                return appiumLocalWebDriveNewInstanceCreator;
        }
        return null;
    }
}
