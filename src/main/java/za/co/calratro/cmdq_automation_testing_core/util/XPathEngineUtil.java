/*
 * Reads values out of XML and JSON text for test checks, and can also set values in JSON. XML
 * strings go through ObjectXmlConvertor to become DOM documents, then a tag name or an XPath built
 * from a "parent.child" path selects nodes whose text is returned. JSON lookups and updates use a
 * JsonPath deep scan on the given key. Failed lookups mostly return fixed message strings rather
 * than throwing.
 */
package za.co.calratro.cmdq_automation_testing_core.util;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlunit.builder.Input;
import org.xmlunit.xpath.JAXPXPathEngine;
import org.xmlunit.xpath.XPathEngine;

public class XPathEngineUtil {

    private final static Logger log = LoggerFactory.getLogger(XPathEngineUtil.class);

    /**
     * Parses the XML string with XMLUnit and returns the expression's result as a string, so the
     * caller passes a full XPath expression.
     */
    public static String getXPathValue(String xPath, String source) {
        XPathEngine xpath = new JAXPXPathEngine();
        return xpath.evaluate(xPath, Input.fromString(source).build());
    }

    /**
     * Takes the first element with the tag in document order; with no match item(0) is null and
     * getTextContent throws NullPointerException.
     */
    public static String getXmlElementValue(String elementTagName, Document source) {
        return source.getElementsByTagName(elementTagName).item(0).getTextContent();
    }

    public static Node getXmlElementNode(String elementTagName, Document source) {
        return source.getElementsByTagName(elementTagName).item(0);
    }

    /**
     * Dots become commas, then the path is split, so "order.item.price" gives parent "order" and
     * child "price" and drops any middle segment; a path with no dot is searched anywhere by
     * itself.
     */
    public static String getValueByXPath(String xPath, String source) {
        try {
            String[] parentAndChildPaths = xPath.replace(".", ",").split(",");
            if (parentAndChildPaths.length > 1) {
                return getValueByXPath(parentAndChildPaths[0], parentAndChildPaths[parentAndChildPaths.length - 1], source);
            } else {
                return getValueByXPath(null, xPath, source);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        // Only reached when XPath compilation or evaluation fails.
        return "No Element tag found on an XML Document for field";
    }

    private static String getValue(String xPath, String source) {
        if (ObjectXmlConvertor.convertStringToXMLDocument(source) != null) {
            Node node = ObjectXmlConvertor.convertStringToXMLDocument(source).getElementsByTagName(xPath).item(0);
            return (node != null) ?
                    node.getTextContent() : String.format("No Element tag found on an XML Document for filed [%s]", xPath);
        }
        throw new NullPointerException(String.format("No Element tag found on XML Document for filed [%s]", xPath));
    }

    public static NodeList getNodeChildList(String xPath, String source) {
        return ObjectXmlConvertor.convertStringToXMLDocument(source).getElementsByTagName(xPath);
    }


    /**
     * A deep scan "$.." plus the key returns a list of every match, e.g. "id" on {"a":{"id":5}}
     * gives [5] and returns "5"; a null first match returns the text "null" and no match returns
     * the message.
     */
    public static String getValueByJSONPath(String jsonString, String jsonPath){
        DocumentContext responseJsonContext = JsonPath.parse(jsonString);
        List jsonElementList = responseJsonContext.read("$.." + jsonPath);
        if(jsonElementList.size() > 0 && jsonElementList.get(0) != null){
            return jsonElementList.get(0).toString();
        } else if(jsonElementList.size() > 0 && jsonElementList.get(0) == null) {
            return "null";
        }
        return "No Element tag found";
    }

    /**
     * Sets every match of the deep scan, not only the first, and returns the whole document
     * serialized again.
     */
    public static String setValueByJSONPath(String jsonString, String jsonPath, String value){
        DocumentContext responseJsonContext = JsonPath.parse(jsonString);
        return responseJsonContext.set("$.." + jsonPath, value).jsonString();
    }

    /**
     * The XPath is "//child" or "//parent/child", so the child must be a direct child of the
     * parent element.
     */
    public static String getValueByXPath(String xPathParentNode, String xPath, String source) throws XPathExpressionException {
        // A HashSet drops repeated text values and does not keep document order.
        Set<String> xpathValues = new HashSet<>();

        Document doc = ObjectXmlConvertor.convertStringToXMLDocument(source);
        XPath xPathObject = XPathFactory.newInstance().newXPath();
        NodeList nodeList = null;
        if (xPathParentNode == null) {
            nodeList = (NodeList) xPathObject.compile("//" + xPath).evaluate(doc, XPathConstants.NODESET);
            for (int i = 0; i < nodeList.getLength(); i++) {
                xpathValues.add(nodeList.item(i).getTextContent());
            }
        } else {
            nodeList = (NodeList) xPathObject.compile("//" + xPathParentNode + "/" + xPath).evaluate(doc, XPathConstants.NODESET);
            for (int i = 0; i < nodeList.getLength(); i++) {
                xpathValues.add(nodeList.item(i).getTextContent());
            }
        }
        // Set.toString gives "[a, b]", and stripping the brackets returns "a, b", or an empty
        // string when nothing matched.
        return xpathValues.toString().replace("[", "").replace("]", "");
    }
}
