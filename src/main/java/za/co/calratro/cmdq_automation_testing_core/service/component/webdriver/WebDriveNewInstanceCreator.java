/*
 * Supplies the WebDriveInstance whose create methods build drivers.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

public interface WebDriveNewInstanceCreator {

    WebDriveInstance getWebDriveNewInstanceCreator();
}
