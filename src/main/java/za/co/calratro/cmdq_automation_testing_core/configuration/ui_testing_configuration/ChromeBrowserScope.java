package za.co.calratro.cmdq_automation_testing_core.configuration.ui_testing_configuration;

import org.springframework.context.support.SimpleThreadScope;

/**
 * The "chrome_browser_scope" scope: one bean instance per thread.
 */
public class ChromeBrowserScope extends SimpleThreadScope {
}
