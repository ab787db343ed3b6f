/*
 * Active only under the remote profile, this bean maps a device type to the creator that serves
 * it. desktop goes to the Selenium remote creator, and mobile goes to the creator registered as
 * appiumLocalWebDriveNewInstanceCreator. The caller then asks the chosen creator for its browser
 * factory.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.remote;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyAutowired;
import za.co.calratro.cmdq_automation_testing_core.annotation.LazyTestComponent;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveNewInstanceCreator;
import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveNewInstanceCreatorFactoryBean;

@LazyTestComponent
@Profile("remote")
@Qualifier("remoteWebDriveNewInstanceCreatorFactoryBean")
public class RemoteWebDriveNewInstanceCreatorFactoryBean implements WebDriveNewInstanceCreatorFactoryBean {
    @LazyAutowired
    @Qualifier("seleniumRemoteWebDriveNewInstanceCreator")
    private WebDriveNewInstanceCreator seleniumRemoteWebDriveNewInstanceCreator;
    @LazyAutowired
    @Qualifier("appiumLocalWebDriveNewInstanceCreator")
    private WebDriveNewInstanceCreator appiumLocalWebDriveNewInstanceCreator;

    @Override
    public WebDriveNewInstanceCreator getWebDriveNewInstanceCreatorFactory(String deviceType) {
        // Keys are exact and lower case. For example, Desktop or tablet returns null rather than
        // throwing.
        return switch (deviceType) {
            case "desktop" -> seleniumRemoteWebDriveNewInstanceCreator;
            case "mobile" -> appiumLocalWebDriveNewInstanceCreator;
            default -> null;
        };
    }
}
