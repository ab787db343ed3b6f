package za.co.calratro.cmdq_automation_testing_core.service;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;

import za.co.calratro.cmdq_automation_testing_core.annotation.TestScope;
import za.co.calratro.cmdq_automation_testing_core.configuration.model.DatabaseManager;
import za.co.calratro.cmdq_automation_testing_core.model.database.DatabaseTable;
import za.co.calratro.cmdq_automation_testing_core.util.DatabaseUtil;

/**
 * The DatabaseService class provides methods for executing SQL queries and retrieving table
 * metadata from a database. It utilizes Spring's JdbcTemplate for database operations.
 */
@TestScope
public class DatabaseService {

    private static final Logger log = LoggerFactory.getLogger(DatabaseService.class);


    @Autowired
    private DatabaseManager databaseManager;

    /**
     * Executes a SQL query on the specified database and returns the result set.
     *
     * @param dbName The name of the database.
     * @param query  The SQL query to be executed.
     * @return The result set of the query.
     */
    public SqlRowSet query(String dbName, String query) {
        return databaseManager.getDbClients().get(dbName).queryForRowSet(query);
    }

    /**
     * Executes an SQL statement on the specified database.
     *
     * @param dbName The name of the database.
     * @param query  The SQL query to be executed.
     */
    public void updateQuery(String dbName, String query) {
        // JdbcTemplate.execute runs any statement text, including DDL, and returns no update
        // count.
        databaseManager.getDbClients().get(dbName).execute(query);
    }

    /**
     * Retrieves a list of database table names from the specified database.
     *
     * @param dbName The name of the database.
     * @return A list containing the table names.
     * @throws SQLException If an SQL exception occurs.
     */
    public List<String> getDatabaseTableNames(String dbName) throws SQLException {
        // Objects.requireNonNull raises NullPointerException here when the client has no data
        // source. It does not fail later inside DatabaseUtil. The connection is closed after use.
        try (Connection connection = Objects.requireNonNull(databaseManager.getDbClients().get(dbName).getDataSource()).getConnection()) {
            return DatabaseUtil.getDatabaseTableNames(connection.getMetaData());
        }
    }

    /**
     * Retrieves the list of columns of a specific table from the specified database.
     *
     * @param dbName    The name of the database.
     * @param tableName The name of the table.
     * @return A list containing the columns.
     * @throws SQLException If an SQL exception occurs.
     */
    public List<DatabaseTable.Column> getTableColumns(String dbName, String tableName) throws SQLException {
        // Same client lookup as getDatabaseTableNames; tableName is passed unchanged to the
        // metadata query.
        try (Connection connection = Objects.requireNonNull(databaseManager.getDbClients().get(dbName).getDataSource()).getConnection()) {
            return DatabaseUtil.getTableColumns(connection.getMetaData(), tableName);
        }
    }
}
