/*
 * Declares an empty class with no fields or methods.
 */
package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

public class WebDriverOptions {
}
