/*
 * Checks how XPathEngineUtil reads XML by tag name, by a parent.child path or by full XPath, and
 * how it reads and sets JSON values by key. Also checks ObjectXmlConvertor turning XML text into a
 * DOM Document and back.
 */
package za.co.calratro.cmdq_automation_testing_core.util;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * XML and JSON values read, set and converted.
 */
class XPathEngineUtilTest {

    /**
     * city appears twice, under customer and under branch, so a lookup by tag alone meets two
     * matches while a parent.child lookup picks one.
     */
    private static final String XML = "<customers><customer><name>Thandi</name><city>Durban</city></customer>"
            + "<branch><city>Pretoria</city></branch></customers>";
    /**
     * city is JSON null here, to show how null values come back.
     */
    private static final String JSON = "{\"customer\":{\"name\":\"Thandi\",\"balance\":1500.5,\"city\":null}}";

    @Test
    void xmlValuesAreReadByTagAndByParentAndChild() throws Exception {
        assertThat(XPathEngineUtil.getValueByXPath("name", XML)).isEqualTo("Thandi");
        assertThat(XPathEngineUtil.getValueByXPath("customer.city", XML)).isEqualTo("Durban");
        assertThat(XPathEngineUtil.getValueByXPath("branch.city", XML)).isEqualTo("Pretoria");
        // A tag found more than once yields all its values joined by a comma and a space; the test
        // does not fix their order.
        assertThat(XPathEngineUtil.getValueByXPath("city", XML).split(", ")).containsExactlyInAnyOrder("Durban", "Pretoria");
        // A tag that is absent gives an empty string, not null.
        assertThat(XPathEngineUtil.getValueByXPath("surname", XML)).isEmpty();
        // A full XPath from the root element.
        assertThat(XPathEngineUtil.getXPathValue("/customers/branch/city", XML)).isEqualTo("Pretoria");

        Document document = ObjectXmlConvertor.convertStringToXMLDocument(XML);
        // With two city elements, the document lookup returns the first, Durban.
        assertThat(XPathEngineUtil.getXmlElementValue("city", document)).isEqualTo("Durban");
        // Counts both city nodes.
        assertThat(XPathEngineUtil.getNodeChildList("city", XML).getLength()).isEqualTo(2);
    }

    @Test
    void jsonValuesAreReadAndSetByPath() {
        assertThat(XPathEngineUtil.getValueByJSONPath(JSON, "name")).isEqualTo("Thandi");
        assertThat(XPathEngineUtil.getValueByJSONPath(JSON, "balance")).isEqualTo("1500.5");
        // A JSON null comes back as the text null.
        assertThat(XPathEngineUtil.getValueByJSONPath(JSON, "city")).isEqualTo("null");
        // A missing key gives a fixed message instead of null or an exception, so callers compare
        // against that text.
        assertThat(XPathEngineUtil.getValueByJSONPath(JSON, "surname")).isEqualTo("No Element tag found");

        // Returns new JSON text with the value set; the check reads the value back from that
        // returned text.
        String changed = XPathEngineUtil.setValueByJSONPath(JSON, "city", "Durban");
        assertThat(XPathEngineUtil.getValueByJSONPath(changed, "city")).isEqualTo("Durban");
    }

    @Test
    void xmlTextAndDocumentsConvertBothWays() throws Exception {
        Document document = ObjectXmlConvertor.convertStringToXMLDocument(XML);
        assertThat(document.getDocumentElement().getTagName()).isEqualTo("customers");
        String text = ObjectXmlConvertor.convertXmlDocumentToString(document);
        assertThat(XPathEngineUtil.getValueByXPath("customer.name", text)).isEqualTo("Thandi");

        // Malformed XML yields null rather than an exception.
        assertThat(ObjectXmlConvertor.convertStringToXMLDocument("<customers><customer>")).isNull();
    }
}
