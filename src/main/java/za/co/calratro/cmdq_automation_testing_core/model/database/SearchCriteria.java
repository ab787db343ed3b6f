/*
 * Turns a list of column name and value pairs into an SQL WHERE clause of equality tests joined by
 * AND; callers fill the list returned by its getter, then call whereClause.
 */
package za.co.calratro.cmdq_automation_testing_core.model.database;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import za.co.calratro.cmdq_automation_testing_core.annotation.PrototypeComponent;

@PrototypeComponent
@NoArgsConstructor
public class SearchCriteria {
    @Getter
    private List<SearchColumn> searchColumnList = new ArrayList<>();
    @Getter
    @Setter
    private SearchColumn searchColumn;
    private List<String> tableNames = new ArrayList<>();
    private String tableName;

    public String whereClause() {

        StringBuilder whereClause = new StringBuilder(" WHERE ");

        List<String> selectionCondition = new ArrayList<>();

        // Single quotes in values are doubled so they stay inside the SQL string literal
        for (SearchColumn searchColumn : searchColumnList) {
            // A null value becomes the text null, so the test reads name = 'null'.
            selectionCondition.add(searchColumn.getName() + " = '" + String.valueOf(searchColumn.getValue()).replace("'", "''") + "'");
        }


        if (selectionCondition.size() == 1) {
            whereClause.append(selectionCondition.get(0));
        } else {
            // Columns id=5 and name=O'Neil give " WHERE id = '5' AND name = 'O''Neil'", with a
            // leading space.
            whereClause.append(String.join(" AND ", selectionCondition));
        }

        // An empty list gives an empty string, not a bare " WHERE ".
        return searchColumnList.size() == 0 ? "" : whereClause.toString();
    }
}
