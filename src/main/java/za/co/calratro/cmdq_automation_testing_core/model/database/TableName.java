/*
 * Holds no fields, so its Lombok accessor annotations add no methods.
 */
package za.co.calratro.cmdq_automation_testing_core.model.database;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class TableName {
}
