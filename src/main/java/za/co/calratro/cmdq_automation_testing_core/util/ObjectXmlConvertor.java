/*
 * Converts between XML text and DOM documents with the JDK's default parser and transformer
 * factories, creating new ones on each call. Parsing swallows any failure, logs its message and
 * returns null, so callers must check for null. Serialising lets TransformerException propagate to
 * the caller.
 */
package za.co.calratro.cmdq_automation_testing_core.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ObjectXmlConvertor {
    private static final Logger log = LoggerFactory.getLogger(ObjectXmlConvertor.class);

    /**
     * Parses the text into a DOM document; returns null when the text is not well-formed XML.
     */
    public static Document convertStringToXMLDocument(String xmlString) {
        try {
            // The default factory is not namespace-aware, so prefixed element names stay as plain
            // qualified names in the document.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xmlString)));
        } catch (Exception e) {
            log.error(e.getMessage());
            return null;
        }
    }

    public static String convertXmlDocumentToString(Document document) throws TransformerException {
        StringWriter writer = new StringWriter();
        // An identity transformer with no output properties set writes the document as it is, with
        // the default XML declaration and no added indentation.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }
}
