/*
 * Empty class marked with LazyConfiguration, declaring no members of its own.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration.ui_testing_configuration;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyConfiguration;

@LazyConfiguration
public class WebDriverWaitConfiguration {
}
