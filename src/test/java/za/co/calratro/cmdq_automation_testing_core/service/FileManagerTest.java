/*
 * Runs FileManager inside the Spring test application with product demo and environment qa, then
 * reads back what it wrote under FileManager.REPORT_FOLDER_TARGET_PATH. describe fills the fields
 * that decide a test case's folder and file names, and testCaseFolder rebuilds the folder they
 * lead to, so each write test depends on these two staying in step. REST exchanges go to a local
 * service started from ServiceStandIn.java, so the request and response files hold real traffic.
 */
package za.co.calratro.cmdq_automation_testing_core.service;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

import za.co.calratro.cmdq_automation_testing_core.LibraryTestApplication;
import za.co.calratro.cmdq_automation_testing_core.StandIn;
import za.co.calratro.cmdq_automation_testing_core.model.HttpMethodType;
import za.co.calratro.cmdq_automation_testing_core.model.SoapMessageContext;
import za.co.calratro.cmdq_automation_testing_core.model.context.RestApiTestContext;
import za.co.calratro.cmdq_automation_testing_core.model.context.SoapWebServiceTestContext;
import za.co.calratro.cmdq_automation_testing_core.model.context.TestContext;
import za.co.calratro.cmdq_automation_testing_core.service.httpclient.RestMessageContext;

/**
 * Result files written under the report folder, read back; REST calls go to
 * stubs/ServiceStandIn.java.
 */
@SpringBootTest(classes = LibraryTestApplication.class, properties = {"product=demo", "test.environment=qa"})
class FileManagerTest {

    @Autowired
    private FileManager fileManager;

    @Autowired
    private WebServiceClient webServiceClient;

    @Autowired
    private ApplicationContext context;

    @Autowired
    private SoapWebServiceTestContext soapTestContext;

    // Returns the same context so calls can be chained. The values set here drive every path
    // asserted below, so changing one means changing testCaseFolder and the expected file names
    // too.
    static <T extends TestContext> T describe(T testContext) {
        testContext.setMainTestResultsResourcesDirectory("results");
        testContext.setTagName("@smoke test");
        testContext.setTestCaseDescription("Customer lookup");
        testContext.setResourceFileName("lookup:C-1");
        return testContext;
    }

    static Path testCaseFolder() {
        // The tag "@smoke test" appears as "_smoke_test", with '@' and the blank each turned into
        // '_'. The description keeps its blank.
        return Path.of(FileManager.REPORT_FOLDER_TARGET_PATH, "results", "_smoke_test", "Customer lookup");
    }

    @Test
    void reportFolderIsBesideTheScreenshotFolder() {
        context.getBean(RestApiTestContext.class);
        // With test.environment=qa the report root is test-output/qa, relative to the working
        // directory.
        assertThat(Path.of(FileManager.REPORT_FOLDER_TARGET_PATH)).isEqualTo(Path.of("test-output", "qa"));
    }

    @Test
    void requestsAndResponsesOfRestAndSoapCallsAreWritten() throws Exception {
        RestApiTestContext restTestContext = describe(context.getBean(RestApiTestContext.class));
        String readKey;
        try (StandIn service = StandIn.start("ServiceStandIn.java")) {
            RestMessageContext created = webServiceClient.callRestWebService(service.url(), "/api/customers", HttpMethodType.POST,
                    "{\"name\":\"Thandi\"}", Map.of("Content-Type", "application/json"));
            // Extracts the generated id from a body shaped like {"id":N,...}. replaceAll leaves
            // the input unchanged when the pattern does not match, so a different body shape would
            // put the whole body into the read path.
            String id = created.getResponseBodyAsString().replaceAll("^\\{\"id\":(\\d+),.*", "$1");
            RestMessageContext read = webServiceClient.callRestWebService(service.url(), "/api/customers/" + id, HttpMethodType.GET, null, Map.of());
            // Map keys become folder names and file prefixes. readKey shows that '/', '?' and '='
            // in a key are each replaced by '_'.
            restTestContext.setRestMessageContextMap(Map.of("customers", created, "customers/" + id + "?view=full", read));
            readKey = "customers_" + id + "_view_full";
            fileManager.writeRequestAndResponseToFile(restTestContext);
        }

        // REST files sit in a folder named by the key and are named key_resource_request or
        // key_resource_response, with the ':' of the resource name turned into '_'.
        assertThat(testCaseFolder().resolve("customers/customers_lookup_C-1_request.txt")).hasContent("{\"name\":\"Thandi\"}");
        assertThat(testCaseFolder().resolve("customers/customers_lookup_C-1_response.txt")).content().matches("\\{\"id\":\\d+,\"name\":\"Thandi\"}");
        // The GET carried no body, so its request file exists but is empty. Its response matches
        // the POST's because both return the same record.
        assertThat(testCaseFolder().resolve(readKey + "/" + readKey + "_lookup_C-1_request.txt")).isEmptyFile();
        assertThat(testCaseFolder().resolve(readKey + "/" + readKey + "_lookup_C-1_response.txt")).hasSameTextualContentAs(
                testCaseFolder().resolve("customers/customers_lookup_C-1_response.txt"));

        SoapMessageContext soapMessageContext = new SoapMessageContext();
        soapMessageContext.setRequestSoapMessageEnvelope("<getCustomer>C-1</getCustomer>");
        soapMessageContext.setResponseSoapMessageEnvelope("<customer>Thandi</customer>");
        describe(soapTestContext).setSoapMessageContextMap(Map.of("get customer", soapMessageContext));
        fileManager.writeRequestAndResponseToFile(soapTestContext);

        // SOAP files keep the key only as the folder name, with its blank turned into '_', and
        // drop it from the file name.
        assertThat(testCaseFolder().resolve("get_customer/lookup_C-1_request.txt")).hasContent("<getCustomer>C-1</getCustomer>");
        assertThat(testCaseFolder().resolve("get_customer/lookup_C-1_response.txt")).hasContent("<customer>Thandi</customer>");
    }

    @Test
    void assertionResultsOfEveryDiffAreWritten() throws Exception {
        Diff first = new Diff();
        first.assertValue("R1", "Durban", "Pretoria", "city");
        Diff second = new Diff();
        second.assertValue("R2", "12", "12", "age");
        RestApiTestContext testContext = describe(context.getBean(RestApiTestContext.class));
        // The rows of all Diffs are written in list order under one header.
        testContext.setTestResultsList(List.of(first, second));

        fileManager.writeTestAssertionResultsToFile(testContext);

        // Here the resource name keeps its ':' in the file name, unlike the request and response
        // files.
        assertThat(Files.readAllLines(testCaseFolder().resolve("lookup:C-1_results.csv"))).containsExactly(
                "id,fieldName,expectedValue,actualValue,testStatus", "R1,city,Durban,Pretoria,Fail", "R2,age,12,12,Pass");
    }

    @Test
    void aMapAndRowsAreWrittenAsCsv() throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "Thandi");
        map.put("city", null);
        Path mapCsv = Path.of(FileManager.REPORT_FOLDER_TARGET_PATH, "maps", "customer.csv");
        fileManager.writeMapObjectToCsvFile(mapCsv, map);
        // Map keys form the header in insertion order, hence the LinkedHashMap. A null value is
        // written as an empty field.
        assertThat(Files.readAllLines(mapCsv)).containsExactly("name,city", "Thandi,");

        // Arrays.asList is used because List.of rejects a null element. The writer skips the null
        // row, and the field with a comma and quotes is quoted with its inner quotes doubled, as
        // standard CSV requires.
        List<String[]> rows = new ArrayList<>(Arrays.asList(new String[]{"C-1", "Thandi"}, null, new String[]{"C-2", "Botha, Pieter \"PJ\""}));
        Path rowsCsv = Path.of(FileManager.REPORT_FOLDER_TARGET_PATH, "rows", "customers.csv");
        fileManager.writeDataToCsvFile(rowsCsv, rows, new String[]{"id", "name"});
        assertThat(Files.readAllLines(rowsCsv)).containsExactly("id,name", "C-1,Thandi", "C-2,\"Botha, Pieter \"\"PJ\"\"\"");
    }
}
