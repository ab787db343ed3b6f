/*
 * Empty class marked with ConfigurationTestScope; it declares no members or beans of its own.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration.ui_testing_configuration;

import za.co.calratro.cmdq_automation_testing_core.annotation.ConfigurationTestScope;

@ConfigurationTestScope
public class JavascriptExecutorBeanConfiguration {
}
