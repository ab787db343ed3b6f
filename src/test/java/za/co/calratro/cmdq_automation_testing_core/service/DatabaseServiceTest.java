/*
 * Runs the library context with two in-memory H2 data sources, crm and ledger, and rebuilds a
 * customer table in each before every test. DB_CLOSE_DELAY=-1 keeps each named database alive
 * between connections, so rows written in setup are still there when a test queries them. The
 * tests read metadata per source, build queries from CSV templates and WHERE clauses, write result
 * sets through FileManager, and verify a row from one database against the same row in the other.
 */
package za.co.calratro.cmdq_automation_testing_core.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import za.co.calratro.cmdq_automation_testing_core.LibraryTestApplication;
import za.co.calratro.cmdq_automation_testing_core.configuration.model.DatabaseManager;
import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.model.context.RestApiTestContext;
import za.co.calratro.cmdq_automation_testing_core.model.database.DatabaseTable;
import za.co.calratro.cmdq_automation_testing_core.model.database.SearchColumn;
import za.co.calratro.cmdq_automation_testing_core.model.database.SearchCriteria;
import za.co.calratro.cmdq_automation_testing_core.util.DatabaseUtil;

/**
 * The data sources in the settings, queried through DatabaseService, and assertions filled from
 * their results.
 */
@SpringBootTest(classes = LibraryTestApplication.class, properties = {
        "database.data-sources.crm.driver-class-name=org.h2.Driver",
        "database.data-sources.crm.url=jdbc:h2:mem:crm;DB_CLOSE_DELAY=-1",
        "database.data-sources.crm.username=sa",
        "database.data-sources.ledger.driver-class-name=org.h2.Driver",
        "database.data-sources.ledger.url=jdbc:h2:mem:ledger;DB_CLOSE_DELAY=-1",
        "database.data-sources.ledger.username=sa",
        "test.environment=qa"})
class DatabaseServiceTest {

    @Autowired
    private DatabaseService databaseService;

    @Autowired
    private DatabaseManager databaseManager;

    @Autowired
    private ApplicationContext context;

    @Autowired
    private FileManager fileManager;

    @BeforeEach
    void createCustomers() {
        for (String dataSource : new String[]{"crm", "ledger"}) {
            // Dropping the table first makes the setup repeatable, because the in-memory databases
            // last as long as the context, not a single test.
            databaseService.updateQuery(dataSource, "DROP TABLE IF EXISTS customer");
            databaseService.updateQuery(dataSource, "CREATE TABLE customer (customer_id VARCHAR(10) NOT NULL, name VARCHAR(40), city VARCHAR(40))");
        }
        // Rows are inserted through the raw JdbcTemplate with bound parameters, so the apostrophe
        // in the second name needs no escaping here, unlike in the WHERE clause.
        JdbcTemplate crm = databaseManager.getDbClients().get("crm");
        crm.update("INSERT INTO customer VALUES (?, ?, ?)", "C-1", "Thandi Nkosi", "Durban");
        crm.update("INSERT INTO customer VALUES (?, ?, ?)", "C-2", "Sipho O'Neil", "Durban");
        // ledger holds only C-1, with a different city than crm. That difference is the mismatch
        // the map verification test expects.
        databaseManager.getDbClients().get("ledger").update("INSERT INTO customer VALUES (?, ?, ?)", "C-1", "Thandi Nkosi", "Pretoria");
    }

    @Test
    void eachDataSourceInTheSettingsIsItsOwnDatabase() throws Exception {
        // Only the two configured names appear, so no default data source is added to the clients
        // map.
        assertThat(databaseManager.getDbClients()).containsOnlyKeys("crm", "ledger");
        // A table created only in crm shows that the two sources are separate databases.
        databaseService.updateQuery("crm", "CREATE TABLE IF NOT EXISTS crm_only (id INT)");

        // Counting sessions before and after the metadata calls checks that those calls close the
        // connections they open.
        String sessions = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
        Integer openSessions = databaseManager.getDbClients().get("crm").queryForObject(sessions, Integer.class);
        // H2 stores unquoted identifiers in upper case, so the lowercase names in the CREATE
        // statements come back as CUSTOMER and CRM_ONLY.
        assertThat(databaseService.getDatabaseTableNames("crm")).contains("CUSTOMER", "CRM_ONLY");
        assertThat(databaseService.getDatabaseTableNames("ledger")).contains("CUSTOMER").doesNotContain("CRM_ONLY");
        // Columns come back in declaration order, with size and nullability as strings. NOT NULL
        // on customer_id gives NO.
        assertThat(databaseService.getTableColumns("crm", "CUSTOMER"))
                .extracting(DatabaseTable.Column::getColumnName, DatabaseTable.Column::getTypeName,
                        DatabaseTable.Column::getColumnSize, DatabaseTable.Column::getIsNullable)
                .containsExactly(tuple("CUSTOMER_ID", "CHARACTER VARYING", "10", "NO"),
                        tuple("NAME", "CHARACTER VARYING", "40", "YES"), tuple("CITY", "CHARACTER VARYING", "40", "YES"));
        assertThat(databaseManager.getDbClients().get("crm").queryForObject(sessions, Integer.class)).isEqualTo(openSessions);
    }

    @Test
    void aQueryFromACsvTemplateWithAWhereClauseSelectsTheRow() throws Exception {
        Set<String> selectionList = DatabaseUtil.getSelectionListSet(Path.of("src/test/resources/database/selection-list.csv"), "Db_Column_Name");
        assertThat(selectionList).containsExactlyInAnyOrder("NAME", "CITY");
        // The set has no fixed order, so either order of the two lines is accepted. Each item sits
        // on its own line, and every item after the first starts with a comma.
        assertThat(DatabaseUtil.createNewSelectionListString(Path.of("src/test/resources/database/selection-list.csv"), "Db_Column_Name"))
                .isIn(" NAME\n, CITY\n", " CITY\n, NAME\n");

        String query = DatabaseUtil.createQueryStatement(Path.of("src/test/resources/database/queries.csv"),
                "Query_Statement", "Query_Name", "CUSTOMERS", selectionList);
        // The pattern leaves the column order open for the same reason: the selection list comes
        // from an unordered set.
        assertThat(query).matches("SELECT (NAME|CITY)\n, (NAME|CITY)\nFROM customer");

        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.getSearchColumnList().add(new SearchColumn("city", "Durban"));
        searchCriteria.getSearchColumnList().add(new SearchColumn("name", "Sipho O'Neil"));
        // Both search columns must match, so of the two Durban rows only C-2 is selected.
        // whereClause doubles the apostrophe in its name, as the quoting test shows.
        Map<String, Object> row = DatabaseUtil.extractFirstTableRowToMap(databaseService.query("crm", query + searchCriteria.whereClause()));
        assertThat(row).containsOnly(Map.entry("NAME", "Sipho O'Neil"), Map.entry("CITY", "Durban"));
    }

    @Test
    void eachResultSetOfATestContextIsWrittenAsCsv() throws Exception {
        RestApiTestContext testContext = FileManagerTest.describe(context.getBean(RestApiTestContext.class));
        // The empty key maps to a query that returns no rows, and the test expects no file to be
        // written for it.
        testContext.setDatabaseResultsSetMap(Map.of(
                "crm", databaseService.query("crm", "SELECT customer_id, name FROM customer ORDER BY customer_id"),
                "empty", databaseService.query("ledger", "SELECT * FROM customer WHERE 1 = 0")));
        fileManager.writeDatabaseResultsToFile(testContext);

        // The header is the column names as H2 reports them, in select order, and the rows follow
        // the ORDER BY.
        assertThat(Files.readAllLines(FileManagerTest.testCaseFolder().resolve("crm_lookup:C-1_database_results.csv")))
                .containsExactly("CUSTOMER_ID,NAME", "C-1,Thandi Nkosi", "C-2,Sipho O'Neil");
        // A result set with no rows yields no file at all, not a file holding only a header.
        assertThat(FileManagerTest.testCaseFolder().resolve("empty_lookup:C-1_database_results.csv")).doesNotExist();
    }

    @Test
    void whereClauseJoinsItsColumnsAndQuotesValues() {
        SearchCriteria searchCriteria = new SearchCriteria();
        // With no columns the clause is an empty string, so appending it leaves a query unchanged.
        assertThat(searchCriteria.whereClause()).isEmpty();
        searchCriteria.getSearchColumnList().add(new SearchColumn("city", "Durban"));
        assertThat(searchCriteria.whereClause()).isEqualTo(" WHERE city = 'Durban'");
        searchCriteria.getSearchColumnList().add(new SearchColumn("name", "Sipho O'Neil"));
        // Columns are joined with AND in the order they were added, and each single quote in a
        // value is doubled, which is SQL's escape for a quote inside a literal.
        assertThat(searchCriteria.whereClause()).isEqualTo(" WHERE city = 'Durban' AND name = 'Sipho O''Neil'");
    }

    @Test
    void rowsOfTwoDatabasesAreVerifiedAsMaps() throws Exception {
        RestApiTestContext testContext = context.getBean(RestApiTestContext.class);
        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.getSearchColumnList().add(new SearchColumn("customer_id", "C-1"));
        // The same query runs on both databases, so each result set holds NAME and CITY for C-1.
        String query = "SELECT name, city FROM customer" + searchCriteria.whereClause();
        testContext.setDatabaseResultsSetMap(Map.of("crm", databaseService.query("crm", query),
                "ledger", databaseService.query("ledger", query)));

        AssertionTestContext assertionTestContext = AssertionTestContext.builder().resultsId("R1").fieldsToExclude(Set.of()).build();
        // crm is the control side and ledger the test side, so crm's Durban is the expected value
        // and ledger's Pretoria the received one.
        assertionTestContext.setControlSourceMap(testContext, "crm");
        assertionTestContext.setTestSourceMap(testContext, "ledger");
        // The same column of the selection list names the fields on both sides, so NAME maps to
        // NAME and CITY maps to CITY.
        assertionTestContext.setAssertionFieldMapping(Path.of("src/test/resources/database/selection-list.csv"), "Db_Column_Name", "Db_Column_Name");
        Verifier verifier = context.getBean(Verifier.class);
        verifier.setAssertionTestContext(assertionTestContext);

        Diff diff = verifier.verify();
        // Only CITY differs, so exactly one message is produced, ending in a newline.
        assertThat(diff.getAssertionErrorMessages()).isEqualTo("VALUE MISMATCH: Expected CITY value is <Durban>, but received value <Pretoria>\n");
        assertThat(diff.getAssertionResults()).hasSize(3);
    }
}
