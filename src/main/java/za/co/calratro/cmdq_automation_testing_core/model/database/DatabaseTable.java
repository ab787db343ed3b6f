package za.co.calratro.cmdq_automation_testing_core.model.database;

import lombok.AllArgsConstructor;
import lombok.Data;

public class DatabaseTable {

    /**
     * A table column as the JDBC metadata describes it.
     */
    @Data
    @AllArgsConstructor
    public static class Column {
        private String columnName;
        private String typeName;
        private String columnSize;
        private String isNullable;
    }
}
