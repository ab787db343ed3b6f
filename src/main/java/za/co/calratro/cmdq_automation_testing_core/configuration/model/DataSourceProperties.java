/*
 * Binds each entry under database.data-sources to a Configuration by its key, so
 * database.data-sources.crm.url ends up in dataSources.get("crm").getUrl(). The map starts empty,
 * so settings with no entries give an empty map rather than null.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The data sources named in the settings, bound from database.data-sources.&lt;name&gt;.*.
 */
@Data
@ConfigurationProperties(prefix = "database")
public class DataSourceProperties {

    private Map<String, Configuration> dataSources = new HashMap<>();

    @Data
    public static class Configuration {
        private String databaseType;
        private String krb5ConfigurationFilePath;
        private String principle;
        private String keytabFilePath;
        private String driverClassName;
        private String url;
        private String username;
        private String password;
    }
}
