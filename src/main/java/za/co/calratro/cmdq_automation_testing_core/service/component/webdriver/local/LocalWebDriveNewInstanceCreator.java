/*
 * Declares a subtype of WebDriveNewInstanceCreator that adds no methods and serves as the type of
 * the local creator beans.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.local;

import za.co.calratro.cmdq_automation_testing_core.service.component.webdriver.WebDriveNewInstanceCreator;

public interface LocalWebDriveNewInstanceCreator extends WebDriveNewInstanceCreator {
}
