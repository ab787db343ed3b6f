/*
 * Builds only DatabaseConfiguration with one HIVE data source and expects context start-up to fail
 * during the Kerberos keytab login, because the keytab path names a file that does not exist. The
 * failure's stack trace has to name both the principal and the keytab. Afterwards, the system
 * property that makes GSS use subject credentials must be set to true.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration;

import static org.assertj.core.api.Assertions.assertThat;

import javax.security.auth.login.LoginException;

import org.apache.hadoop.security.KerberosAuthException;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import za.co.calratro.cmdq_automation_testing_core.configuration.database.DatabaseConfiguration;

/**
 * A hive data source logs in to Kerberos from its keytab before it gets a client.
 */
class DatabaseConfigurationTest {

    @Test
    void aHiveDataSourceLogsInFromItsKeytab() {
        // ApplicationContextRunner records a start-up failure instead of throwing it, so
        // getFailure can inspect the root cause and the stack trace.
        new ApplicationContextRunner()
                .withUserConfiguration(DatabaseConfiguration.class)
                .withPropertyValues(
                        "database.data-sources.warehouse.database-type=HIVE",
                        "database.data-sources.warehouse.krb5-configuration-file-path=src/test/resources/database/krb5.conf",
                        "database.data-sources.warehouse.principle=qa@EXAMPLE.COM",
                        "database.data-sources.warehouse.keytab-file-path=target/absent.keytab",
                        "database.data-sources.warehouse.driver-class-name=org.h2.Driver",
                        "database.data-sources.warehouse.url=jdbc:h2:mem:warehouse")
                .run(context -> assertThat(context).getFailure()
                        .hasRootCauseInstanceOf(LoginException.class)
                        .hasStackTraceContaining(KerberosAuthException.class.getName())
                        .hasStackTraceContaining("qa@EXAMPLE.COM").hasStackTraceContaining("absent.keytab"));
        // The JDK's GSS code reads this name (sun.security.jgss.GSSUtil).
        assertThat(System.getProperty("javax.security.auth.useSubjectCredsOnly")).isEqualTo("true");
    }
}
