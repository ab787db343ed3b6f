/*
 * Registers the post-processor that adds the custom browser scopes to the bean factory.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration.ui_testing_configuration;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BrowserScopeConfiguration {

    /**
     * Static so Spring can create the post-processor without first instantiating this
     * configuration class, before bean definitions are processed.
     */
    @Bean
    public static BeanFactoryPostProcessor beanFactoryPostProcessor() {
        return new BrowserScopePostProcessor();
    }
}
