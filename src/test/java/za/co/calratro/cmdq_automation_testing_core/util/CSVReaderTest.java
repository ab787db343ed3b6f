/*
 * Checks CSVReader against two sheets: customers, with columns customerId, name, city and balance,
 * and a field-mapping sheet. The product and environment properties make RestApiTestContext
 * resolve a bare sheet name under demo/testdata/qa. Rows become Customer objects matched by
 * header, or are found by index, by a search column ignoring case, or by a mapping value.
 */
package za.co.calratro.cmdq_automation_testing_core.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.csv.CSVRecord;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import za.co.calratro.cmdq_automation_testing_core.LibraryTestApplication;
import za.co.calratro.cmdq_automation_testing_core.model.context.RestApiTestContext;
import za.co.calratro.cmdq_automation_testing_core.model.database.SearchColumn;
import za.co.calratro.cmdq_automation_testing_core.model.database.SearchCriteria;

/**
 * Test data sheets, found through a TestContext and read by CSVReader.
 */
@SpringBootTest(classes = LibraryTestApplication.class, properties = {"product=demo", "test.environment=qa"})
class CSVReaderTest {

    // Holds three data rows; row index 0 is the first row after the header.
    private static final Path CUSTOMERS = Path.of("src/test/resources/demo/testdata/qa/customers.csv");
    // Holds three rows; one holds the value customerCity and has city under
    // Test_Source_Field_Name.
    private static final Path MAPPING = Path.of("src/test/resources/demo/testdata/qa/field-mapping.csv");

    /** A row as a test project models it; CSVReader fills it by header. */
    public static class Customer {
        /**
         * These are private fields with no setters, so CSVReader fills them by header name;
         * balance becomes a Double, such as 1500.5.
         */
        private String customerId;
        private String name;
        private String city;
        private Double balance;
    }

    @Autowired
    private RestApiTestContext testContext;

    @Test
    void testDataSheetIsResolvedUnderProductAndEnvironment() throws Exception {
        // The bare file name is resolved under product and environment, giving the path checked
        // next.
        testContext.setTestDataSheetCsvPath("customers.csv");
        assertThat(testContext.getTestDataSheetCsvPath()).isEqualTo(Path.of("src/test/resources/demo/testdata/qa/customers.csv"));
        // Index 1 is the second data row.
        assertThat(CSVReader.getCSVRecord(testContext.getTestDataSheetCsvPath(), 1).get("name")).isEqualTo("Pieter Botha");

        // A name that does not exist throws FileNotFoundException and leaves the earlier path in
        // place.
        assertThatThrownBy(() -> testContext.setTestDataSheetCsvPath("absent.csv")).isInstanceOf(FileNotFoundException.class);
        assertThat(testContext.getTestDataSheetCsvPath()).isEqualTo(CUSTOMERS);
    }

    @Test
    void rowsBecomeObjectsByHeader() {
        // This overload takes the path as a String, unlike the Path overloads below; the rows come
        // back in file order.
        List<Customer> customers = CSVReader.getAllDataRecords(CUSTOMERS.toString(), Customer.class);
        assertThat(customers).extracting(customer -> customer.customerId + "/" + customer.city + "/" + customer.balance)
                .containsExactly("C-1/Durban/1500.5", "C-2/Pretoria/320.0", "C-3/Cape Town/0.0");
    }

    @Test
    void oneRowBecomesAnObjectByIndexOrBySearchColumn() throws Exception {
        Customer byIndex = CSVReader.getDataRecord(CUSTOMERS, 1, Customer.class);
        assertThat(byIndex.name).isEqualTo("Pieter Botha");

        // SearchCriteria carries the column and value to match on; here the row whose customerId
        // is C-3.
        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.setSearchColumn(new SearchColumn("customerId", "C-3"));
        Customer byId = CSVReader.getDataRecordById(CUSTOMERS, searchCriteria, Customer.class);
        assertThat(byId.name).isEqualTo("Lerato Dlamini");
        assertThat(byId.balance).isEqualTo(0.0);
    }

    @Test
    void recordsAreFoundBySearchColumnIgnoringCase() throws Exception {
        // Both the header and the value match regardless of case: CITY finds the city column, and
        // pretoria finds the Pretoria row.
        assertThat(CSVReader.getCSVRecord(CUSTOMERS, new SearchColumn("CITY", "pretoria")).get("customerId")).isEqualTo("C-2");
        // When no row matches, the result is null and no exception is thrown.
        assertThat(CSVReader.getCSVRecord(CUSTOMERS, new SearchColumn("city", "Paris"))).isNull();
    }

    @Test
    void oneColumnValueIsReadFromARow() {
        assertThat(CSVReader.getDataRecordColumnValue(CUSTOMERS, 0, "city", String.class)).isEqualTo("Durban");
        // Row index 9 is past the three rows, so the result is null and no exception is thrown.
        assertThat(CSVReader.getDataRecordColumnValue(CUSTOMERS, 9, "city", String.class)).isNull();
    }

    @Test
    void recordsAreSelectedByControlSourceFieldName() throws Exception {
        // Selects the mapping rows matched by the value customerCity; here that is one row, whose
        // Test_Source_Field_Name is city.
        List<CSVRecord> records = CSVReader.getAllCSVRecordsByColumnValue(MAPPING, "customerCity");
        assertThat(records).singleElement().extracting(record -> record.get("Test_Source_Field_Name")).isEqualTo("city");
        // customers.csv has no such value, so the list is empty rather than null.
        assertThat(CSVReader.getAllCSVRecordsByColumnValue(CUSTOMERS, "customerCity")).isEmpty();
        assertThat(CSVReader.getAllCSVRecords(MAPPING)).hasSize(3);
        // Headers are checked without order.
        assertThat(CSVReader.getCSVRecordHeaders(CUSTOMERS)).containsExactlyInAnyOrder("customerId", "name", "city", "balance");
    }
}
