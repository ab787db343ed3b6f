/*
 * Subclass of ChromeDriverManager that adds no members of its own.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration.ui_testing_configuration;

import io.github.bonigarcia.wdm.managers.ChromeDriverManager;

public class BrowserWebDriverManager extends ChromeDriverManager {


}
