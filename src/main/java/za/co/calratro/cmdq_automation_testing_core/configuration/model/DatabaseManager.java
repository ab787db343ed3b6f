/*
 * Lombok-generated bean holding a map from a string key to a JdbcTemplate, with accessors, equals,
 * hashCode and toString.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.jdbc.core.JdbcTemplate;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DatabaseManager {

    private Map<String, JdbcTemplate> dbClients;
}
