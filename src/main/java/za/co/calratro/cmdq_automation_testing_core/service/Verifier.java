/*
 * Routes one assertion to one of twelve injected TestVerifier beans, chosen by which control
 * source and which test source the AssertionTestContext carries, and returns that verifier's Diff.
 * A caller sets assertionTestContext first and then calls verify. The chosen verifier is handed
 * the same context through its setter before its own verify runs. The bean is prototype-scoped, so
 * each lookup yields a separate Verifier with its own context. When no pairing matches, verify
 * returns null instead of a Diff.
 */
package za.co.calratro.cmdq_automation_testing_core.service;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.service.verification.TestVerifier;

@Component
@Scope("prototype")
@Setter
@Getter
@EqualsAndHashCode
@ToString
public class Verifier {
    private final static Logger log = LoggerFactory.getLogger(Verifier.class);
    /**
     * Each verifier is injected by bean name through its qualifier, so every qualifier string must
     * match a registered TestVerifier bean or the Spring context fails to start.
     */
    @Autowired
    @Qualifier("testXmlFromControlMap")
    private TestVerifier testXmlFromControlMap;
    @Autowired
    @Qualifier("testDataMapFromControlXml")
    private TestVerifier testDataMapFromControlXml;
    @Autowired
    @Qualifier("testDataMapFromControlJson")
    private TestVerifier testDataMapFromControlJson;
    @Autowired
    @Qualifier("testDataMapFromControlCsv")
    private TestVerifier testDataMapFromControlCsv;
    @Autowired
    @Qualifier("testJsonFromControlCsv")
    private TestVerifier testJsonFromControlCsv;
    @Autowired
    @Qualifier("testJsonFromControlJson")
    private TestVerifier testJsonFromControlJson;
    @Autowired
    @Qualifier("testJsonFromControlMap")
    private TestVerifier testJsonFromControlMap;
    @Autowired
    @Qualifier("testJsonFromControlXml")
    private TestVerifier testJsonFromControlXml;
    @Autowired
    @Qualifier("testMapFromControlMap")
    private TestVerifier testMapFromControlMap;
    @Autowired
    @Qualifier("testXmlFromControlCsv")
    private TestVerifier testXmlFromControlCsv;
    @Autowired
    @Qualifier("testXmlFromControlJson")
    private TestVerifier testXmlFromControlJson;
    @Autowired
    @Qualifier("testXmlFromControlXml")
    private TestVerifier testXmlFromControlXml;
    /**
     * Holds the inputs for the comparison and must be set through the generated setter before
     * verify. verify reads it and the size of its fieldsToExclude, so both must be non-null.
     */
    private AssertionTestContext assertionTestContext;

    /**
     * Takes the first branch whose control and test sources are both non-null, so the order of the
     * else-if chain settles contexts that hold several sources. For example, a context with a
     * control CSV path, a test map and a test JSON all set goes to testDataMapFromControlCsv,
     * because that pair is checked before CSV-to-JSON.
     */
    public Diff verify() throws Exception {
        // Writes to standard output rather than through log, tagging each line with the current
        // thread id.
        System.out.println("Verifier Class Check   " + Thread.currentThread().getId() + " " + assertionTestContext.toString());

        System.out.println("Verifier Class Check " + Thread.currentThread().getId() + "  Fields to exclude size  " +
                assertionTestContext.getFieldsToExclude().size());

        // With a field mapping present, all twelve control/test pairings are tried. Without one,
        // only a CSV control paired with a JSON or XML test is handled.
        if (assertionTestContext.getAssertionFieldMapping() != null) {


            // Test-map pairings with CSV, XML and JSON controls come first, so a context that
            // holds a test map beside another test source is compared as a map.
            if (assertionTestContext.getControlCsvSourcePath() != null && assertionTestContext.getTestSourceMap() != null) {

                // The context must be set on the verifier before verify is called, because verify
                // takes no arguments.
                testDataMapFromControlCsv.setAssertionTestContext(assertionTestContext);
                return testDataMapFromControlCsv.verify();
            } else if (assertionTestContext.getControlSourceXml() != null && assertionTestContext.getTestSourceMap() != null) {

                testDataMapFromControlXml.setAssertionTestContext(assertionTestContext);
                return testDataMapFromControlXml.verify();
            } else if (assertionTestContext.getControlJsonSource() != null && assertionTestContext.getTestSourceMap() != null) {

                testDataMapFromControlJson.setAssertionTestContext(assertionTestContext);
                return testDataMapFromControlJson.verify();
            } else if (assertionTestContext.getControlCsvSourcePath() != null && assertionTestContext.getTestSourceJson() != null) {
                testJsonFromControlCsv.setAssertionTestContext(assertionTestContext);
                return testJsonFromControlCsv.verify();
            } else if (assertionTestContext.getControlSourceXml() != null && assertionTestContext.getTestSourceJson() != null) {
                testJsonFromControlXml.setAssertionTestContext(assertionTestContext);
                return testJsonFromControlXml.verify();
            } else if (assertionTestContext.getControlSourceMap() != null && assertionTestContext.getTestSourceMap() != null) {
                testMapFromControlMap.setAssertionTestContext(assertionTestContext);
                return testMapFromControlMap.verify();
            } else if (assertionTestContext.getControlCsvSourcePath() != null && assertionTestContext.getTestSourceXml() != null) {
                testXmlFromControlCsv.setAssertionTestContext(assertionTestContext);
                return testXmlFromControlCsv.verify();
            } else if (assertionTestContext.getControlJsonSource() != null && assertionTestContext.getTestSourceXml() != null) {
                testXmlFromControlJson.setAssertionTestContext(assertionTestContext);
                return testXmlFromControlJson.verify();
            } else if (assertionTestContext.getControlSourceMap() != null && assertionTestContext.getTestSourceXml() != null) {
                testXmlFromControlMap.setAssertionTestContext(assertionTestContext);
                return testXmlFromControlMap.verify();
            } else if (assertionTestContext.getControlSourceXml() != null && assertionTestContext.getTestSourceXml() != null) {
                testXmlFromControlXml.setAssertionTestContext(assertionTestContext);
                return testXmlFromControlXml.verify();
            } else if (assertionTestContext.getControlJsonSource() != null && assertionTestContext.getTestSourceJson() != null) {
                testJsonFromControlJson.setAssertionTestContext(assertionTestContext);
                return testJsonFromControlJson.verify();
            } else if (assertionTestContext.getControlSourceMap() != null && assertionTestContext.getTestSourceJson() != null) {
                testJsonFromControlMap.setAssertionTestContext(assertionTestContext);
                return testJsonFromControlMap.verify();

            } else
                return null;
        } else {
            // Uses the same CSV-to-JSON then CSV-to-XML order as the mapped branch. Any other
            // pairing, including a CSV control with a test map, returns null.
            if (assertionTestContext.getControlCsvSourcePath() != null && assertionTestContext.getTestSourceJson() != null) {
                testJsonFromControlCsv.setAssertionTestContext(assertionTestContext);
                return testJsonFromControlCsv.verify();
            } else if (assertionTestContext.getControlCsvSourcePath() != null && assertionTestContext.getTestSourceXml() != null) {
                testXmlFromControlCsv.setAssertionTestContext(assertionTestContext);
                return testXmlFromControlCsv.verify();
            } else
                return null;
        }

    }
}
