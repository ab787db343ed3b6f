/*
 * Spring configuration class that is active only when the remote profile is not active; it holds
 * the application context and the webdriver.wait.timeout value, both injected by Spring.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration.mobile_device_emulator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile("!remote")
public class MobileEmulatorConfiguration {

    @Autowired
    private ApplicationContext context;

    @Value("${webdriver.wait.timeout}")
    private long timeout;

}
