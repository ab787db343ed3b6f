/*
 * Adds five named custom scopes to the bean factory before any beans are created, so bean
 * definitions can refer to them by name in @Scope.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration.ui_testing_configuration;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class BrowserScopePostProcessor implements BeanFactoryPostProcessor {
    /**
     * Bean definitions must use these exact strings; a scope name that is never registered makes
     * bean creation fail. The edge and IE scopes end in webdriver_scope, not browser_scope.
     */
    public void postProcessBeanFactory(
            ConfigurableListableBeanFactory beanFactory
    ) throws BeansException {
        beanFactory.registerScope("chrome_browser_scope", new ChromeBrowserScope());

        beanFactory.registerScope("firefox_browser_scope", new FirefoxBrowserScope());

        beanFactory.registerScope("remote_webdriver_scope", new RemoteWebDriverScope());

        beanFactory.registerScope("edge_webdriver_scope", new EdgeBrowserScope());

        beanFactory.registerScope("ie_webdriver_scope", new IeBrowserScope());
    }
}
