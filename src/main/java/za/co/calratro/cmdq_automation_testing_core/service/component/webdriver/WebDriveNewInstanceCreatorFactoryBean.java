/*
 * Returns a WebDriveNewInstanceCreator chosen by the given type string.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

public interface WebDriveNewInstanceCreatorFactoryBean {

    WebDriveNewInstanceCreator getWebDriveNewInstanceCreatorFactory(String type);
}
