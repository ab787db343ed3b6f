/*
 * Spring configuration class that holds the Windows driver URL, read from the windows.driver.url
 * property.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration.windows;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WindowsDriverConfiguration {

    /**
     * The placeholder has no default, so the context fails to start if windows.driver.url is
     * undefined.
     */
    @Value("${windows.driver.url}")
    private String windowsDriverUrl;

}
