package za.co.calratro.cmdq_automation_testing_core.configuration.ui_testing_configuration;

import org.springframework.context.support.SimpleThreadScope;

/**
 * The "edge_webdriver_scope" scope: one bean instance per thread.
 */
public class EdgeBrowserScope extends SimpleThreadScope {
}
