/*
 * Builds one Spring-managed DatabaseManager that holds a JdbcTemplate for each configured data
 * source, keyed by the name used in the bound DataSourceProperties. databaseManager walks that
 * map, getJdbcTemplate wraps each data source, and getDataSource creates it. For entries whose
 * type is hive, getDataSource first does a process-wide Kerberos keytab login.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration.database;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import za.co.calratro.cmdq_automation_testing_core.configuration.model.DataSourceProperties;
import za.co.calratro.cmdq_automation_testing_core.configuration.model.DatabaseManager;

@org.springframework.context.annotation.Configuration
@EnableConfigurationProperties(DataSourceProperties.class)
public class DatabaseConfiguration {

    /**
     * Bound from external properties through EnableConfigurationProperties; databaseManager reads
     * it, so it must be injected before that bean method runs.
     */
    @Autowired
    private DataSourceProperties dataSourceProperties;

    @Bean
    public DatabaseManager databaseManager() {

        Map<String, JdbcTemplate> dbClients = new HashMap<>();

        // An empty data-source map yields a manager with no clients. A checked IOException from a
        // keytab login is wrapped because the lambda cannot throw it, so creating the bean, and
        // with it the context, fails.
        dataSourceProperties.getDataSources().forEach((dataSource, configuration) -> {
            try {
                dbClients.put(dataSource, getJdbcTemplate(configuration));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });

        return new DatabaseManager(dbClients);
    }

    private JdbcTemplate getJdbcTemplate(final DataSourceProperties.Configuration configuration) throws IOException {

        final JdbcTemplate jdbcTemplate = new JdbcTemplate();
        jdbcTemplate.setDataSource(getDataSource(configuration));

        return jdbcTemplate;
    }

    private DataSource getDataSource(final DataSourceProperties.Configuration configuration) throws IOException {

        final DriverManagerDataSource dataSource = new DriverManagerDataSource();

        // For hive entries the krb5 path, the Hadoop Kerberos setting and the keytab login all
        // apply to the whole JVM, so each later hive entry's login replaces the one before it.
        if (configuration.getDatabaseType() != null && "hive".equalsIgnoreCase(configuration.getDatabaseType())) {
            System.setProperty("javax.security.auth.useSubjectCredsOnly", "true");
            System.setProperty("java.security.krb5.conf", configuration.getKrb5ConfigurationFilePath());

            final Configuration conf = new Configuration();
            conf.set("hadoop.security.authentication", "kerberos");
            UserGroupInformation.setConfiguration(conf);
            UserGroupInformation.loginUserFromKeytab(configuration.getPrinciple(),
                    configuration.getKeytabFilePath());
        }

        // DriverManagerDataSource opens a new physical connection for every request and does no
        // pooling.
        dataSource.setDriverClassName(configuration.getDriverClassName());
        dataSource.setUrl(configuration.getUrl());
        dataSource.setUsername(configuration.getUsername());
        dataSource.setPassword(configuration.getPassword());

        return dataSource;
    }
}
