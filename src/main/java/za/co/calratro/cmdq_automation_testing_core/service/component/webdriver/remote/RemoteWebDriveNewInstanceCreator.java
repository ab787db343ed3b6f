/*
 * Groups the creators that supply remote-session browser factories; it declares no methods of its
 * own.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.remote;

import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveNewInstanceCreator;

public interface RemoteWebDriveNewInstanceCreator extends WebDriveNewInstanceCreator {
}
