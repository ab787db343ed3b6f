package za.co.calratro.cmdq_automation_testing_core.model.database;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A column name and the value searched for in it.
 */
@Data
@AllArgsConstructor
public class SearchColumn {
    private String name;
    private String value;
}
