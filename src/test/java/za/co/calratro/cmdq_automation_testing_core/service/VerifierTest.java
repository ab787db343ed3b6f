/*
 * Drives Verifier through an AssertionTestContext built by helpers. The control side is a
 * customers.csv row found by customerId, an XML document, a JSON string or a map, and the test
 * side is a map, JSON or XML built from the same field values. verify() hands the context to the
 * Verifier bean and returns its Diff, which assertPassed and the message checks inspect. The tests
 * fix which verifier each source pairing selects, how field-mapping.csv links test to control
 * field names, the wording for mismatched, missing and uncomparable fields, and that a context
 * with no usable pairing yields null.
 */
package za.co.calratro.cmdq_automation_testing_core.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.StringReader;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.gson.Gson;

import org.apache.commons.csv.CSVFormat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;

import za.co.calratro.cmdq_automation_testing_core.LibraryTestApplication;
import za.co.calratro.cmdq_automation_testing_core.model.AssertionResults;
import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionFieldMapping;
import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.model.context.WebDriverTestContext;
import za.co.calratro.cmdq_automation_testing_core.model.database.SearchColumn;
import za.co.calratro.cmdq_automation_testing_core.util.ObjectXmlConvertor;

/**
 * Verifier.verify() on a control CSV row and on mapped fields, for every pairing of sources, and
 * an assertion filled from a WebDriverTestContext.
 */
@SpringBootTest(classes = LibraryTestApplication.class)
class VerifierTest {

    /**
     * Rows are keyed by customerId. C-1's row matches CUSTOMER, and no row has C-9, which drives
     * the not-found cases.
     */
    static final Path CUSTOMERS = Path.of("src/test/resources/demo/testdata/qa/customers.csv");
    /**
     * Pairs test names with control names, for example balance with customerBalance, through its
     * Test_Source_Field_Name and Control_Source_Field_Name columns.
     */
    static final Path MAPPING = Path.of("src/test/resources/demo/testdata/qa/field-mapping.csv");
    /**
     * The test-side record under test field names. Its balance "1500.50" must still pass against
     * control "1500.5", so balance is compared as a number.
     */
    static final Map<String, Object> CUSTOMER = customer("C-1", "Thandi Nkosi", "Durban", "1500.50");
    /**
     * Control values under the mapped control names. It has no customerId, and mapped pairings
     * against it yield three rows, not four.
     */
    static final Map<String, Object> CONTROL = Map.of("customerName", "Thandi Nkosi", "customerCity", "Durban", "customerBalance", "1500.5");

    @Autowired
    private ApplicationContext context;

    @Autowired
    private WebDriverTestContext webDriverTestContext;

    /**
     * The LinkedHashMap keeps put order, so xmlText emits the elements in that order.
     */
    static Map<String, Object> customer(String id, String name, String city, String balance) {
        Map<String, Object> customer = new LinkedHashMap<>();
        customer.put("customerId", id);
        customer.put("name", name);
        customer.put("city", city);
        customer.put("balance", balance);
        return customer;
    }

    static Map<String, Object> with(Map<String, Object> source, String key, Object value) {
        // Copies into a HashMap so an immutable source such as CONTROL can be changed. The copy
        // does not keep element order.
        Map<String, Object> changed = new HashMap<>(source);
        changed.put(key, value);
        return changed;
    }

    static String json(Map<String, Object> fields) {
        // Wraps the fields under a "customer" object, e.g. {"customer":{"customerId":"C-1",...}}.
        return new Gson().toJson(Map.of("customer", fields));
    }

    static String xmlText(Map<String, Object> fields) {
        // Values are inserted without escaping, and a null value would become the text "null".
        return fields.entrySet().stream().map(field -> "<" + field.getKey() + ">" + field.getValue() + "</" + field.getKey() + ">")
                .collect(Collectors.joining("", "<customer>", "</customer>"));
    }

    static Document xml(Map<String, Object> fields) {
        return ObjectXmlConvertor.convertStringToXMLDocument(xmlText(fields));
    }

    static AssertionTestContext.AssertionTestContextBuilder assertion(String... fieldsToExclude) {
        // Set.of throws on a repeated name, so each excluded field may be passed only once.
        return AssertionTestContext.builder().resultsId("R1").fieldsToExclude(Set.of(fieldsToExclude));
    }

    static AssertionTestContext.AssertionTestContextBuilder againstCsvRow(String customerId, String... fieldsToExclude) {
        return assertion(fieldsToExclude).controlCsvSourcePath(CUSTOMERS).csvSearchCriteria(new SearchColumn("customerId", customerId));
    }

    /**
     * Test names come from the first named column and control names from the second. The checked
     * exception is why callers declare throws Exception.
     */
    static AssertionTestContext mapped(AssertionTestContext assertionTestContext) throws Exception {
        assertionTestContext.setAssertionFieldMapping(MAPPING, "Test_Source_Field_Name", "Control_Source_Field_Name");
        return assertionTestContext;
    }

    Diff verify(AssertionTestContext assertionTestContext) throws Exception {
        // The context is set on the bean before verify() runs.
        Verifier verifier = context.getBean(Verifier.class);
        verifier.setAssertionTestContext(assertionTestContext);
        return verifier.verify();
    }

    /**
     * Requires no difference and exactly the given number of rows, all "Pass". On failure the
     * messages serve as the assertion's description.
     */
    static void assertPassed(Diff diff, int fields) {
        assertThat(diff.hasDifference()).as(diff.getAssertionErrorMessages()).isFalse();
        assertThat(diff.getAssertionResults()).hasSize(fields).extracting(AssertionResults::getTestStatus).containsOnly("Pass");
    }

    @Test
    void controlCsvRowAgainstTestJson() throws Exception {
        // Four rows: customerId is compared along with name, city and balance.
        assertPassed(verify(againstCsvRow("C-1").testSourceJson(json(CUSTOMER)).build()), 4);

        Diff changed = verify(againstCsvRow("C-1").testSourceJson(json(with(CUSTOMER, "city", "Cape Town"))).build());
        assertThat(changed.getAssertionErrorMessages())
                .isEqualTo("VALUE MISMATCH: Expected city value is <Durban>, but received value <Cape Town>\n");

        // Excluding city drops its row, so the changed city goes unseen and three rows remain.
        Diff excluded = verify(againstCsvRow("C-1", "city").testSourceJson(json(with(CUSTOMER, "city", "Cape Town"))).build());
        assertPassed(excluded, 3);

        // C-9 has no row, so verify throws, and the message names the verifier chosen for this
        // pairing.
        assertThatThrownBy(() -> verify(againstCsvRow("C-9").testSourceJson(json(CUSTOMER)).build()))
                .hasMessageStartingWith("TestJsonFromControlCsvTestVerifier: Expected results record not found in file path");
    }

    @Test
    void controlCsvRowAgainstTestXml() throws Exception {
        assertPassed(verify(againstCsvRow("C-1").testSourceXml(xml(CUSTOMER)).build()), 4);

        // 1500.60 against 1500.5 differs by more than a cent, so the numeric message wording
        // appears. With name excluded, three rows remain.
        Diff changed = verify(againstCsvRow("C-1", "name").testSourceXml(xml(with(CUSTOMER, "balance", "1500.60"))).build());
        assertThat(changed.getAssertionErrorMessages())
                .isEqualTo("VALUE MISMATCH : Expected balance value is <1500.5>, but received value of <1500.6>\n");
        assertThat(changed.getAssertionResults()).hasSize(3);

        // Map.of has no fixed iteration order, so the two missing messages are matched in any
        // order.
        Diff missing = verify(againstCsvRow("C-1").testSourceXml(xml(Map.of("customerId", "C-1", "name", "Thandi Nkosi"))).build());
        assertThat(missing.getAssertionErrorMessages().split("\n")).containsExactlyInAnyOrder(
                "city is missing in the test source structure", "balance is missing in the test source structure");

        assertThatThrownBy(() -> verify(againstCsvRow("C-9").testSourceXml(xml(CUSTOMER)).build()))
                .hasMessageStartingWith("TestXmlFromControlCsvTestVerifier: Expected results record not found in file path");
    }

    @Test
    void controlCsvRowAgainstTestMapWithAFieldMapping() throws Exception {
        assertPassed(verify(mapped(againstCsvRow("C-1").testSourceMap(CUSTOMER).build())), 4);

        Diff changed = verify(mapped(againstCsvRow("C-1").testSourceMap(with(CUSTOMER, "name", "T Nkosi")).build()));
        assertThat(changed.getAssertionErrorMessages())
                .isEqualTo("VALUE MISMATCH: Expected name value is <Thandi Nkosi>, but received value <T Nkosi>\n");

        Map<String, Object> withoutCity = new HashMap<>(CUSTOMER);
        withoutCity.remove("city");
        Diff missing = verify(mapped(againstCsvRow("C-1").testSourceMap(withoutCity).build()));
        // A field absent from the test map is a FIELD ERROR with Actual null, not a missing-field
        // message, and gives one "Fail" row.
        assertThat(missing.getAssertionErrorMessages()).isEqualTo("FIELD ERROR: Expected[city] = Durban - Actual[city] = null\n");
        assertThat(missing.getAssertionResults()).filteredOn(result -> result.getTestStatus().equals("Fail")).hasSize(1);

        assertThatThrownBy(() -> verify(mapped(againstCsvRow("C-9").testSourceMap(CUSTOMER).build())))
                .hasMessageStartingWith("TestDataMapFromControlCsvTestVerifier: Expected results record not found in file path");
    }

    AssertionTestContext.AssertionTestContextBuilder withControl(String type, Map<String, Object> control) {
        // Any type other than xml or json falls through to a control map.
        return switch (type) {
            case "xml" -> assertion().controlSourceXml(xml(control));
            case "json" -> assertion().controlJsonSource(json(control));
            default -> assertion().controlSourceMap(control);
        };
    }

    AssertionTestContext withTest(AssertionTestContext.AssertionTestContextBuilder builder, String type, Map<String, Object> test) {
        // build() is called here, so the mapping is set on the built context afterwards.
        return switch (type) {
            case "xml" -> builder.testSourceXml(xml(test)).build();
            case "json" -> builder.testSourceJson(json(test)).build();
            default -> builder.testSourceMap(test).build();
        };
    }

    @ParameterizedTest(name = "control {0} against test {1}")
    @CsvSource({"xml,map", "json,map", "xml,json", "map,map", "json,xml", "map,xml", "xml,xml", "json,json", "map,json"})
    void mappedFieldsOfEveryPairing(String controlType, String testType) throws Exception {
        // Three rows pass in every pairing, including "1500.5" against "1500.50".
        assertPassed(verify(mapped(withTest(withControl(controlType, CONTROL), testType, CUSTOMER))), 3);

        Diff changed = verify(mapped(withTest(withControl(controlType, CONTROL), testType, with(CUSTOMER, "city", "Cape Town"))));
        // Depending on the pairing, the mismatch names either the control or the test field, hence
        // the alternation.
        assertThat(changed.getAssertionErrorMessages()).matches("VALUE MISMATCH: Expected (customerCity|city) value is <Durban>, but received value <Cape Town>\n");
        assertThat(changed.getAssertionResults()).extracting(AssertionResults::getTestStatus).containsExactlyInAnyOrder("Pass", "Pass", "Fail");
    }

    @ParameterizedTest(name = "control {0} against test {1}")
    @CsvSource({"xml,map", "json,json"})
    void aFieldThatCannotBeComparedIsAFieldError(String controlType, String testType) throws Exception {
        // "N/A" cannot be compared with 1500.50, so the result is a FIELD ERROR naming both field
        // names. Only these two pairings are checked.
        Diff diff = verify(mapped(withTest(withControl(controlType, with(CONTROL, "customerBalance", "N/A")), testType, CUSTOMER)));
        assertThat(diff.getAssertionErrorMessages()).isEqualTo("FIELD ERROR: Expected[customerBalance] = N/A - Actual[balance] = 1500.50\n");
    }

    @Test
    void aTestFieldNameThatIsNoXPathIsMissingFromTheTestXml() throws Exception {
        AssertionTestContext assertionTestContext = withControl("xml", CONTROL).testSourceXml(xml(CUSTOMER)).build();
        // The mapping comes from inline CSV whose first row supplies the column names. The test
        // field "customer city" contains a blank and is reported missing from the test XML.
        assertionTestContext.setAssertionFieldMapping(new AssertionFieldMapping(CSVFormat.DEFAULT.builder().setHeader().build()
                .parse(new StringReader("Test_Source_Field_Name,Control_Source_Field_Name\ncustomer city,customerCity\n")).getRecords(),
                "Control_Source_Field_Name", "Test_Source_Field_Name"));
        assertThat(verify(assertionTestContext).getAssertionErrorMessages()).isEqualTo("customer city is missing in the test source structure\n");
    }

    @Test
    void theFirstMatchingPairingIsVerified() throws Exception {
        // Each lower-priority source carries city Pretoria, so a pass proves that source was
        // ignored.
        Map<String, Object> otherCity = with(CONTROL, "customerCity", "Pretoria");
        // A control CSV row goes before control XML, and a test map before a test JSON.
        assertPassed(verify(mapped(againstCsvRow("C-1").controlSourceXml(xml(otherCity)).testSourceMap(CUSTOMER).build())), 4);
        assertPassed(verify(mapped(withControl("xml", CONTROL).testSourceMap(CUSTOMER).testSourceJson(json(otherCity)).build())), 3);
        // Without a mapping a test JSON goes before a test XML.
        assertPassed(verify(againstCsvRow("C-1").testSourceJson(json(CUSTOMER)).testSourceXml(xml(otherCity)).build()), 4);

        // A control map with a test map but no mapping matches no pairing, and neither does a CSV
        // control with a mapping but no test source. verify then returns null rather than
        // throwing.
        assertThat(verify(withControl("map", CONTROL).testSourceMap(CUSTOMER).build())).isNull();
        assertThat(verify(mapped(againstCsvRow("C-1").build()))).isNull();
    }

    @Test
    void testXmlIsTakenFromAWebDriverTestContext() throws Exception {
        AssertionTestContext assertionTestContext = againstCsvRow("C-1").build();
        // The XML text is stored in the WebDriverTestContext under the given key. The
        // "xml_response" entry passes like a plain XML source.
        assertionTestContext.setTestSourceXml(webDriverTestContext, "xml_response", xmlText(CUSTOMER));
        assertPassed(verify(assertionTestContext), 4);

        // A changed "xml_request" entry is added, then an unchanged "json_response" entry. The
        // reported Cape Town shows the compared XML came from "xml_request".
        assertionTestContext.setTestSourceXml(webDriverTestContext, "xml_request", xmlText(with(CUSTOMER, "city", "Cape Town")));
        assertionTestContext.setTestSourceXml(webDriverTestContext, "json_response", xmlText(CUSTOMER));
        assertThat(verify(assertionTestContext).getAssertionErrorMessages()).contains("<Cape Town>");
    }
}
