/*
 * Holds the two sides of an assertion, a control source and a test source, each kept as an XML
 * document, a JSON string, a column map or CSV data, along with exclusion, field-mapping and
 * result settings. Lombok generates a builder, getters and setters. The extra overloaded setters
 * fill one side by pulling a payload out of a REST, SOAP or database-backed TestContext entry
 * keyed by serviceId, and setAssertionFieldMapping loads a mapping CSV. Each overload writes its
 * field only when the context type and the case-insensitive source-type string match a branch, so
 * an unmatched call leaves the earlier value in place.
 */
package za.co.calratro.cmdq_automation_testing_core.model.context;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.csv.CSVRecord;
import org.w3c.dom.Document;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import za.co.calratro.cmdq_automation_testing_core.model.database.SearchColumn;
import za.co.calratro.cmdq_automation_testing_core.util.CSVReader;
import za.co.calratro.cmdq_automation_testing_core.util.DatabaseUtil;
import za.co.calratro.cmdq_automation_testing_core.util.ObjectXmlConvertor;

@Builder
@Getter
@Setter
public class AssertionTestContext {
    private Document controlSourceXml;
    private String controlJsonSource;
    private Map<String, Object> controlSourceMap;
    private CSVRecord controlCsvSource;
    private Path controlCsvSourcePath;
    private Thread controlSourceWebDriverThreadId;

    private Document testSourceXml;
    private String testSourceJson;
    private Map<String, Object> testSourceMap;
    private Path testSource;
    private Thread testSourceWebDriverThreadId;

    private Set<String> fieldsToExclude;
    private AssertionFieldMapping assertionFieldMapping;
    private Map<String, String> dataMap;
    private String resultsId;

    private SearchColumn csvSearchCriteria;

    private TestContext webDriverTestContext;

    /**
     * Picks request or response text by actualValueSourceType ("json_request" or "json_response",
     * in any case) and stores it as is. For a SOAP context the envelope string is stored without
     * any conversion to JSON.
     */
    public void setTestSourceJson(TestContext testContext, String actualValueSourceType, String serviceId) {

        if(testContext instanceof RestApiTestContext) {
            if(actualValueSourceType.equalsIgnoreCase("json_request")) {
                // For REST requests the body object is turned into text with toString, so the
                // stored JSON is whatever that object's toString produces.
                setTestSourceJson(((RestApiTestContext)testContext).getRestMessageContextMap().get(serviceId).getRestRequestMessageContext().getBody().toString());
            } else if(actualValueSourceType.equalsIgnoreCase("json_response")) {
                setTestSourceJson(((RestApiTestContext)testContext).getRestMessageContextMap().get(serviceId).getResponseBodyAsString());
            }
        } else if(testContext instanceof SoapWebServiceTestContext) {
            if(actualValueSourceType.equalsIgnoreCase("json_request")) {
                setTestSourceJson(((SoapWebServiceTestContext)testContext).getSoapMessageContextMap().get(serviceId).getRequestSoapMessageEnvelope());
            } else if(actualValueSourceType.equalsIgnoreCase("json_response")) {
                setTestSourceJson(((SoapWebServiceTestContext)testContext).getSoapMessageContextMap().get(serviceId).getResponseSoapMessageEnvelope());
            }
        }
    }

    /**
     * Uses the same selection as the JSON setter but with "xml_request" or "xml_response". The
     * chosen text is parsed into a DOM Document by ObjectXmlConvertor before it is stored.
     */
    public void setTestSourceXml(TestContext testContext, String actualValueSourceType, String serviceId) {

        if(testContext instanceof SoapWebServiceTestContext) {
            if(actualValueSourceType.equalsIgnoreCase("xml_request")) {
                setTestSourceXml(ObjectXmlConvertor.convertStringToXMLDocument(((SoapWebServiceTestContext)testContext).getSoapMessageContextMap().get(serviceId).getRequestSoapMessageEnvelope()));
            } else if(actualValueSourceType.equalsIgnoreCase("xml_response")) {
                setTestSourceXml(ObjectXmlConvertor.convertStringToXMLDocument(((SoapWebServiceTestContext)testContext).getSoapMessageContextMap().get(serviceId).getResponseSoapMessageEnvelope()));
            }
        } else if(testContext instanceof RestApiTestContext) {
            if(actualValueSourceType.equalsIgnoreCase("xml_request")) {
                setTestSourceXml(ObjectXmlConvertor.convertStringToXMLDocument(((RestApiTestContext)testContext).getRestMessageContextMap().get(serviceId).getRestRequestMessageContext().getBody().toString()));
            } else if(actualValueSourceType.equalsIgnoreCase("xml_response")) {
                setTestSourceXml(ObjectXmlConvertor.convertStringToXMLDocument(((RestApiTestContext)testContext).getRestMessageContextMap().get(serviceId).getResponseBodyAsString()));
            }
        } else if(testContext instanceof WebDriverTestContext) {
            // For a WebDriver context the serviceId argument is itself the XML text, and both
            // source types parse it the same way.
            if(actualValueSourceType.equalsIgnoreCase("xml_request")) {
                setTestSourceXml(ObjectXmlConvertor.convertStringToXMLDocument(serviceId));
            } else if(actualValueSourceType.equalsIgnoreCase("xml_response")) {
                setTestSourceXml(ObjectXmlConvertor.convertStringToXMLDocument(serviceId));
            }
        }
    }

    /**
     * Only the first row of the stored result set is kept.
     */
    public void setTestSourceMap(TestContext testContext, String serviceId) {
        setTestSourceMap(DatabaseUtil.extractFirstTableRowToMap(testContext.getDatabaseResultsSetMap().get(serviceId)));
    }

    /**
     * Only a RestApiTestContext is handled here; any other context type leaves controlJsonSource
     * unchanged.
     */
    public void setControlJsonSource(TestContext testContext, String actualValueSourceType, String serviceId) {

        if(testContext instanceof RestApiTestContext) {
            if(actualValueSourceType.equalsIgnoreCase("json_request")) {
                setControlJsonSource(((RestApiTestContext)testContext).getRestMessageContextMap().get(serviceId).getRestRequestMessageContext().getBody().toString());
            } else if(actualValueSourceType.equalsIgnoreCase("json_response")) {
                setControlJsonSource(((RestApiTestContext)testContext).getRestMessageContextMap().get(serviceId).getResponseBodyAsString());
            }
        }
    }

    /**
     * Only a SoapWebServiceTestContext is handled here, and the chosen envelope is parsed into a
     * Document. Other context types leave the field unchanged.
     */
    public void setControlSourceXml(TestContext testContext, String actualValueSourceType, String serviceId) {

        if(testContext instanceof SoapWebServiceTestContext) {
            if(actualValueSourceType.equalsIgnoreCase("xml_request")) {
                setControlSourceXml(ObjectXmlConvertor.convertStringToXMLDocument(((SoapWebServiceTestContext)testContext).getSoapMessageContextMap().get(serviceId).getRequestSoapMessageEnvelope()));
            } else if(actualValueSourceType.equalsIgnoreCase("xml_response")) {
                setControlSourceXml(ObjectXmlConvertor.convertStringToXMLDocument(((SoapWebServiceTestContext)testContext).getSoapMessageContextMap().get(serviceId).getResponseSoapMessageEnvelope()));
            }
        }
    }

    /**
     * Mirrors setTestSourceMap: looks up the result set stored under serviceId on the base
     * TestContext and keeps only its first row as a column-to-value map.
     */
    public void setControlSourceMap(TestContext testContext, String serviceId) {
        setControlSourceMap(DatabaseUtil.extractFirstTableRowToMap(testContext.getDatabaseResultsSetMap().get(serviceId)));
    }

    /**
     * Reads every record of the mapping CSV, then builds the mapping. The constructor takes the
     * control column name before the test column name, the reverse of this method's parameter
     * order.
     */
    public void setAssertionFieldMapping(Path fieldMappingCsvPath, String testSourceFieldColumnName, String controlSourceFieldColumnName) throws IOException {
        List<CSVRecord> fieldMappingRecords = CSVReader.getAllCSVRecords(fieldMappingCsvPath);
        setAssertionFieldMapping(new AssertionFieldMapping(fieldMappingRecords, controlSourceFieldColumnName, testSourceFieldColumnName));
    }
}
