/*
 * Reads JDBC metadata and query results into plain Java collections. It also builds SQL text from
 * CSV files. Column names are collected from one CSV column into a set and joined into a
 * comma-separated selection list. createQueryStatement then looks up a query template row in a
 * second CSV and puts that list in place of its {{selectionList}} placeholder.
 */
package za.co.calratro.cmdq_automation_testing_core.util;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.csv.CSVRecord;
import org.springframework.jdbc.support.rowset.SqlRowSet;

import za.co.calratro.cmdq_automation_testing_core.model.database.DatabaseTable;
import za.co.calratro.cmdq_automation_testing_core.model.database.SearchColumn;

public class DatabaseUtil {

    /**
     * Reads only the first row and leaves the cursor there. Every value is taken as a String and
     * keyed by the metadata column name. A result with no rows gives an empty map.
     */
    public static Map<String, Object> extractFirstTableRowToMap(SqlRowSet rowSet) {
        Map<String, Object> firstTableRowMap = new HashMap<>();
        if (!rowSet.first()) {
            return firstTableRowMap;
        }
        String[] columnNames = rowSet.getMetaData().getColumnNames();
        for(int i = 0; i < columnNames.length; i++){
            firstTableRowMap.put(columnNames[i], rowSet.getString(columnNames[i]));
        }
        return firstTableRowMap;
    }

    public static List<String> getDatabaseTableNames(DatabaseMetaData databaseMetaData) throws SQLException {
        List<String> tableNames = new ArrayList<String>();

        // With null catalog, schema and name pattern, every base table visible to the connection
        // is listed; the "TABLE" type filter leaves out views and system tables.
        try (ResultSet resultSet = databaseMetaData.getTables(null, null, null, new String[] { "TABLE" })) {
            while (resultSet.next()) {
                tableNames.add(resultSet.getString("TABLE_NAME"));
            }
        }
        return tableNames;
    }


    public static List<DatabaseTable.Column> getTableColumns(DatabaseMetaData databaseMetaData, String tableName) throws SQLException {
        List<DatabaseTable.Column> columnList = new ArrayList<DatabaseTable.Column>();

        // tableName is a JDBC name pattern, so "_" and "%" in it act as wildcards. Size and
        // nullability are kept as the driver's strings, for example "10" and "YES".
        try (ResultSet resultSet = databaseMetaData.getColumns(null, null, tableName, null)) {
            while (resultSet.next()) {
                columnList.add(new DatabaseTable.Column(resultSet.getString("COLUMN_NAME"),
                                          resultSet.getString("TYPE_NAME"),
                                          resultSet.getString("COLUMN_SIZE"),
                                          resultSet.getString("IS_NULLABLE")));
            }
        }
        return columnList;
    }

    public static String createNewSelectionListString(final Path selectionListCsvPath, String columnName) throws IOException {

        StringBuilder selectionListSetStrBld = new StringBuilder();
        Set<String> selectionListSet = getSelectionListSet(selectionListCsvPath, columnName);

        // A one-element array lets the lambda change the flag, since lambdas can only capture
        // effectively final locals. For the set {a, b} the result is " a\n, b\n", with order set
        // by HashSet iteration. An empty set gives "".
        final boolean[] isFirstRecord = {true};
        selectionListSet.forEach(dbTableColumnName -> {
            if(isFirstRecord[0]){
                selectionListSetStrBld.append(" " + dbTableColumnName + "\n");
                isFirstRecord[0] = false;
            }else{
                selectionListSetStrBld.append(", " + dbTableColumnName + "\n");
            }
        });

        return selectionListSetStrBld.toString();
    }

    /**
     * Same joining rule as the overload above, applied to a set the caller has already built.
     */
    public static String createNewSelectionListString(final Set<String> selectionListSet) throws IOException {

        StringBuilder selectionListSetStrBld = new StringBuilder();

        final boolean[] isFirstRecord = {true};
        selectionListSet.forEach(dbTableColumnName -> {
            if(isFirstRecord[0]){
                selectionListSetStrBld.append(" " + dbTableColumnName + "\n");
                isFirstRecord[0] = false;
            }else{
                selectionListSetStrBld.append(", " + dbTableColumnName + "\n");
            }
        });

        return selectionListSetStrBld.toString();
    }

    public static Set<String> getSelectionListSet(final Path selectionListCsvPath, String columnName) throws IOException {
        Set<String> selectionListSet = new HashSet<>();
        List<CSVRecord> columnNameRecords = CSVReader.getAllCSVRecords(selectionListCsvPath);
        columnNameRecords.forEach(columnNameRecord -> {
            // Blank cells are skipped and repeated names collapse into one entry; kept values are
            // added as stored, untrimmed.
            if((columnNameRecord.get(columnName) != null) && !columnNameRecord.get(columnName).trim().isEmpty()) {
                selectionListSet.add(columnNameRecord.get(columnName));
            }
        });
        return selectionListSet;
    }

    public static String createQueryStatement(final Path filePathWithQueryStatements,
                                              String queryStatementColumnName,
                                              String searchCriteriaColumnName,
                                              String searchCriteriaColumnValue,
                                              final Set<String> selectionListSet) throws IOException {

        // The template row is the first row whose search column equals the value ignoring case;
        // when no row matches, the get below throws NullPointerException.
        CSVRecord queryStatementRecord = CSVReader.getCSVRecord(filePathWithQueryStatements, new SearchColumn(searchCriteriaColumnName, searchCriteriaColumnValue));
        String selectionListSetStr = createNewSelectionListString(selectionListSet);

        // Every {{selectionList}} occurrence is replaced, and the template column is read from the
        // same row.
        return queryStatementRecord.get(queryStatementColumnName).replace("{{selectionList}}", selectionListSetStr);
    }
}
