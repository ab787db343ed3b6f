/*
 * Prototype bean describing an XML parent element by tag name, with a set of child element tag
 * names and a string-to-string map; Lombok generates accessors.
 */
package za.co.calratro.cmdq_automation_testing_core.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import za.co.calratro.cmdq_automation_testing_core.annotation.PrototypeComponent;

@PrototypeComponent
@Data
public class XmlNote {
    private String parentElementTagName;
    /**
     * Starts empty rather than null, and the set ignores duplicate tag names.
     */
    private Set<String> childNodeElementTagNames = new HashSet<>();
    private Map<String, String> variableNameValueNodeElementTagNameMap = new HashMap<>();
}
