package za.co.calratro.cmdq_automation_testing_core.service;

import com.github.fge.jsonschema.core.report.ProcessingReport;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import za.co.calratro.cmdq_automation_testing_core.model.AssertionResults;
import za.co.calratro.cmdq_automation_testing_core.util.NumbersUtil;

/**
 * Prototype scope gives each injection its own Diff, so messages and results accumulate per
 * instance. Failures are kept twice: as text in assertionErrorMessages and as AssertionResults
 * entries.
 */
@Component
@Data
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class Diff {
    /**
     * Final and never cleared here, so messages only accumulate for the life of the instance.
     */
    private final StringWriter assertionErrorMessages = new StringWriter();
    private List<AssertionResults> assertionResults = new ArrayList<>();
    private ProcessingReport jsonValidationReport;
    private StringWriter xmlValidationReport;

    public boolean hasDifference() {
        return !assertionErrorMessages.toString().isBlank();
    }

    public String getAssertionErrorMessages() {
        return assertionErrorMessages.toString();
    }

    public void addAssertionErrorMessage(String message) {
        this.assertionErrorMessages.append(message);
    }

    public List<AssertionResults> getAssertionResults() {
        return assertionResults;
    }

    /**
     * Static and synchronized on the Diff class, so calls are serialized across all instances.
     * Only one side is reported: when the expected value counts as missing, the actual value is
     * not checked.
     */
    public static synchronized void checkForMissingFields(Diff diff, String controlSourceFieldName, String testSourceFieldName, String expectedValue, String actualValue) {
        // The "No Element tag found" marker is treated the same as a null or empty value.
        if (expectedValue == null || expectedValue.isEmpty() || expectedValue.contains("No Element tag found")) {
            diff.addAssertionErrorMessage(String.format("%s is missing in the control source structure\n", controlSourceFieldName));
        } else if ((actualValue == null || actualValue.isEmpty()) || (actualValue.contains("No Element tag found"))) {
            diff.addAssertionErrorMessage(String.format("%s is missing in the test source structure\n", testSourceFieldName));
        }
    }

    public void setAssertionResults(List<AssertionResults> assertionResults) {
        this.assertionResults = assertionResults;
    }

    public void addAssertionResults(AssertionResults assertionResults) {
        this.assertionResults.add(assertionResults);
    }


    public ProcessingReport getJsonValidationReport() {
        return jsonValidationReport;
    }

    public void setJsonValidationReport(ProcessingReport jsonValidationReport) {
        this.jsonValidationReport = jsonValidationReport;
    }


    /**
     * This method allows to pass in two string numeric values for comparison.
     * Note: This method also do rounding-off of up to one cent so that the comparisons
     * do not fail on  test data from different kind of systems.
     * @param id is the assertion id, which used to map the test case with the assertion.
     * @param expectedValue used as a control reference value for comparing against the test string value.
     * @param actualValue is extracted from the test source of a specific combination of field name, entity name and extension value,
     *                    test framework will at runtime invoke the corresponding extension method passing in field name
     *                   as well the parameters for the particular extension and then exclude the following value.
     * @param fieldName is a string of field name or label specified in the Feature scenario, which will be
     *                  part of a report.
     */
    public void assertValue(String id, String expectedValue, String actualValue, String fieldName) {
        // Dispatch depends on actualValue alone, and a null actualValue always takes the string
        // path.
        if ((actualValue != null) && (NumbersUtil.isNumeric(actualValue))) {
            assertNumericValues(id, expectedValue, actualValue, fieldName);
        } else {
            assertNonNumericValues(id, expectedValue, actualValue, fieldName);
        }
    }


    /**
     * This method allows you to compare non-numeric values as string values.
     * @param expectedValue used as a control reference value for comparing against the test string value
     * @param actualValue is extracted from the test source of a specific combination of field name, entity name and extension value,
     *                    test framework will at runtime invoke the corresponding extension method passing in field name
     *                   as well the parameters for the particular extension and then exclude the following value.
     * @param fieldName is a string of field name or label specified in the Feature scenario, which will be
     *                  part of a report.
     */
    public void assertNonNumericValues(String id, String expectedValue, String actualValue, String fieldName) {
        String testStatus= "Pass";
        String errorMessage;
        // A null expected value or the "No Element tag found" marker counts as missing in the
        // control source and always fails.
        if ((expectedValue!=null) && (!expectedValue.contains("No Element tag found"))) {
            if (actualValue == null) {
                // A null actual value is compared and reported as the text null.
                actualValue = "null";
            }
            // The comparison ignores case and surrounding whitespace.
            if (!(expectedValue.trim().equalsIgnoreCase(actualValue.trim())))
                testStatus= "Fail";

            if (testStatus.equalsIgnoreCase("Fail")) {
                errorMessage = String.format("VALUE MISMATCH: Expected %s value is <%s>, but received value <%s>\n", fieldName, expectedValue, actualValue);
                assertionErrorMessages.append(errorMessage);
            }
        } else {
            assertionErrorMessages.append(String.format("%s is missing in the control source xml structure\n", fieldName));
            testStatus= "Fail";
        }
        // Exactly one AssertionResults entry is added on either path.
        addAssertionResults(new AssertionResults(id, fieldName, expectedValue, actualValue, testStatus));
    }

    /**
     * This method allows you to compare numeric values as long or double values.
     * @param expectedValue used as a control reference value for comparing against the test string value
     * @param actualValue is extracted from the test source of a specific combination of field name, entity name and extension value,
     *                    test framework will at runtime invoke the corresponding extension method passing in field name
     *                   as well the parameters for the particular extension and then exclude the following value.
     * @param fieldName is a string of field name or label specified in the Feature scenario, which will be
     *                  part of a report.
     */
    public synchronized void assertNumericValues(String id, String expectedValue, String actualValue, String fieldName) {
        String testStatus= "Pass";
        String errorMessage;
        // A null or blank value on either side is reported as missing in the test source.
        if ((actualValue!=null) && (!actualValue.trim().isEmpty() ) && (expectedValue!=null) && (!expectedValue.trim().isEmpty())) {
            // A decimal point in either value switches to double comparison. Otherwise both values
            // must parse as long, or NumberFormatException is thrown.
            if (expectedValue.contains(".") || actualValue.contains("."))
            {
                double actualValueDouble=  Double.parseDouble(actualValue);
                double expectedValueDouble=  Double.parseDouble(expectedValue);
                if (expectedValueDouble != actualValueDouble) {
                	// One cent of tolerance either way, the difference taken in decimal. The value
                	// passes when it is at most 0.01 from expected: 123.45 against 123.46 passes,
                	// 10.00 against 10.02 fails.
	        		if(BigDecimal.valueOf(actualValueDouble).subtract(BigDecimal.valueOf(expectedValueDouble)).abs().compareTo(new BigDecimal("0.01")) > 0) {
	        				// The message shows the parsed doubles rather than the original
	        				// strings, so 10.50 is reported as 10.5.
	        				errorMessage = String.format("VALUE MISMATCH : Expected %s value is <%s>, but received value of <%s>\n", fieldName, expectedValueDouble, actualValueDouble);
	        				assertionErrorMessages.append(errorMessage);
	        				testStatus= "Fail";
	        		}
                }
            } else {
                if (Long.parseLong(actualValue.trim()) != Long.parseLong(expectedValue.trim()))
                {
                    errorMessage = String.format("VALUE MISMATCH : Expected %s value is <%s>, but received value of <%s>\n", fieldName, expectedValue, actualValue);
                    assertionErrorMessages.append(errorMessage);
                    testStatus = "Fail";
                }
            }
            addAssertionResults(new AssertionResults(id,fieldName,expectedValue,actualValue,testStatus));
        } else {
            errorMessage = String.format("%s is missing in the test source xml structure\n", fieldName);
            assertionErrorMessages.append(errorMessage);
            testStatus= "fail";
            addAssertionResults(new AssertionResults(id,fieldName,expectedValue,actualValue,testStatus));
        }
    }

    /**
     * This method allows to compare two values based on the relation operator specified
     * @param fieldName is node tag or entity name with a dot notation followed by field name,
     *                  the method then uses the string value to extract the test value
     * @param relationalOperator is the comparison operator
     * @param value is the control source value used for comparing against the test source value
     */
    public void assertTwoOperandValues(String testId, String fieldName, String relationalOperator, String value, String actualValue) {
        // Supported operators are of/eq (case-insensitive string equality), grth/>, grth_eq/>=,
        // lsth_eq/<=, in_list and nt_in_list. Any other operator appends no message and records no
        // result.
        boolean assertionPassed = true;
        String testStatus= "pass";
        String errorMessage;
        // For every operator, a null or blank actual value fails as missing in the test source.
        if ((actualValue!=null) && (!actualValue.trim().isEmpty())) {
            if ((relationalOperator.equalsIgnoreCase("of")) || (relationalOperator.equalsIgnoreCase("eq"))) {
                if (!actualValue.equalsIgnoreCase(value)) {
                    errorMessage = String.format("Expected %s value of %s, but received value of <%s>\n", fieldName, value, actualValue);
                    assertionErrorMessages.append(errorMessage);
                    testStatus= "fail";
                }
                addAssertionResults(new AssertionResults(testId,fieldName,value,actualValue,testStatus));
            } else if ((relationalOperator.equalsIgnoreCase("grth")) || (relationalOperator.equalsIgnoreCase(">"))) {
                // Only the greater-than branch checks for the "No Element tag found" marker before
                // parsing.
                if (!actualValue.contains("No Element tag found")) {
				 // Without a decimal point on either side, both sides are parsed as long.
				 // Otherwise both are compared as doubles.
				 if (!actualValue.contains(".") && !value.contains("."))
					 {
					 if(Long.parseLong(actualValue) <= Long.parseLong(value)){
                                        assertionPassed= false;
					 		}
					 } else {
						 if(!(Double.parseDouble(actualValue) > Double.parseDouble(value))){
							 assertionPassed= false;
						 }
					 }
                } else
                	assertionPassed= false;
                
                if (!assertionPassed) {
                    errorMessage = String.format("Expected %s value to be greater than %s, but received value of <%s>\n", fieldName, value, actualValue);
                    assertionErrorMessages.append(errorMessage);
                    testStatus= "fail";
                }
                addAssertionResults(new AssertionResults(testId,fieldName,value,actualValue,testStatus));
            } else if ((relationalOperator.equalsIgnoreCase("grth_eq")) || (relationalOperator.equalsIgnoreCase(">="))) {
	                if(!actualValue.contains(".") && !value.contains(".")){
                    if(Long.parseLong(actualValue) < Long.parseLong(value)){
                        assertionPassed= false;
                    }
                }else {
                    if(!(Double.parseDouble(actualValue) >= Double.parseDouble(value))){
				assertionPassed= false;
                    }
                }
                if (!assertionPassed) {
                    errorMessage = String.format("Expected %s value to be greater than or equals to %s, but received value of <%s>\n", fieldName, value, actualValue);
                    assertionErrorMessages.append(errorMessage);
                    testStatus= "fail";
                }
                addAssertionResults(new AssertionResults(testId,fieldName,value,actualValue,testStatus));
            } else if ((relationalOperator.equalsIgnoreCase("lsth_eq")) || (relationalOperator.equalsIgnoreCase("<="))) {
                if(!actualValue.contains(".") && !value.contains(".")){
                    if(Long.parseLong(actualValue) > Long.parseLong(value)){
                        assertionPassed= false;
                    }
                }else {
                    if(!(Double.parseDouble(actualValue) <= Double.parseDouble(value))){
				        assertionPassed= false;
                    }
                }
                if (!assertionPassed) {
                    errorMessage = String.format("Expected %s value to be less than or equals to %s, but received value of <%s>\n", fieldName, value, actualValue);
                    assertionErrorMessages.append(errorMessage);
                    testStatus= "fail";
                }
                addAssertionResults(new AssertionResults(testId,fieldName,value,actualValue,testStatus));
            } else if (relationalOperator.equalsIgnoreCase("nt_in_list")){
                // value is split on commas, with the blanks around each comma dropped, so "A, B"
                // yields "A" and "B". Matching is case-sensitive.
                List<String> values = Arrays.asList(value.split("\\s*,\\s*"));
                if (values.contains(actualValue)) {
                    errorMessage = String.format("Not Expected %s values [%s], but received value of <%s>\n", fieldName, value, actualValue);
                    assertionErrorMessages.append(errorMessage);
                    testStatus= "fail";
                }
                addAssertionResults(new AssertionResults(testId,fieldName,value,actualValue,testStatus));
            } else if (relationalOperator.equalsIgnoreCase("in_list")){
                List<String> values = Arrays.asList(value.split("\\s*,\\s*"));
                if (!values.contains(actualValue)) {
                    errorMessage = String.format("Not Expected %s values [%s], but received value of <%s>\n", fieldName, value, actualValue);
                    assertionErrorMessages.append(errorMessage);
                    testStatus= "fail";
                }
                addAssertionResults(new AssertionResults(testId,fieldName,value,actualValue,testStatus));
            }
        } else {
            errorMessage = String.format("%s is missing in the test source xml structure\n", fieldName);
            assertionErrorMessages.append(errorMessage);
            testStatus= "fail";
            addAssertionResults(new AssertionResults(testId,fieldName,value,actualValue,testStatus));
        }
    }

    /**
     * This method allows to compare two arrays of values at the same time
     * @param testId  is unique identifier for a field name and entity name valid combination and used to map each test step with a value extracted from a test source.
     * @param fieldName is a literal value of fieldname or field label that was definitely assigned in the feature file.
     * @param controlSource is an array of control source values used as a base reference for comparing against the test array values
     * @param actualSource is an array of test source extracted values,
     */
    public void assertTwoArrayValues(String testId, String fieldName, String[] controlSource, String[] actualSource) {
        // Iterates over controlSource, so actualSource must be at least as long or
        // ArrayIndexOutOfBoundsException is thrown. Each field name gets its index appended, e.g.
        // amount0, amount1.
        for (int i=0; i<controlSource.length; i++) {
            assertTwoOperandValues(testId, fieldName + i, "eq", controlSource[i], actualSource[i]);
        }
    }

    public StringWriter getXmlValidationReport() {
        return xmlValidationReport;
    }

    public void setXmlValidationReport(final StringWriter xmlValidationReport) {
        this.xmlValidationReport = xmlValidationReport;
    }

    /**
     * All four fields take part. Because messages and results keep growing, equals and hashCode
     * change over time, so a Diff used as a hash key can become unfindable.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Diff)) return false;
        final Diff other = (Diff) o;
        if (!other.canEqual(this)) return false;
        // getAssertionErrorMessages returns the writer's text, so messages are compared by content
        // rather than by writer identity.
        final Object thisAssertionErrorMessages = this.getAssertionErrorMessages();
        final Object otherAssertionErrorMessages = other.getAssertionErrorMessages();
        if (thisAssertionErrorMessages == null ? otherAssertionErrorMessages != null : !thisAssertionErrorMessages.equals(otherAssertionErrorMessages))
            return false;
        final Object thisAssertionResults = this.getAssertionResults();
        final Object otherAssertionResults = other.getAssertionResults();
        if (thisAssertionResults == null ? otherAssertionResults != null : !thisAssertionResults.equals(otherAssertionResults))
            return false;
        final Object thisJsonValidationReport = this.getJsonValidationReport();
        final Object otherJsonValidationReport = other.getJsonValidationReport();
        if (thisJsonValidationReport == null ? otherJsonValidationReport != null : !thisJsonValidationReport.equals(otherJsonValidationReport))
            return false;
        final Object thisXmlValidationReport = this.getXmlValidationReport();
        final Object otherXmlValidationReport = other.getXmlValidationReport();
        if (thisXmlValidationReport == null ? otherXmlValidationReport != null : !thisXmlValidationReport.equals(otherXmlValidationReport))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof Diff;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object errorMessages = this.getAssertionErrorMessages();
        result = result * PRIME + (errorMessages == null ? 43 : errorMessages.hashCode());
        final Object results = this.getAssertionResults();
        result = result * PRIME + (results == null ? 43 : results.hashCode());
        final Object jsonReport = this.getJsonValidationReport();
        result = result * PRIME + (jsonReport == null ? 43 : jsonReport.hashCode());
        final Object xmlReport = this.getXmlValidationReport();
        result = result * PRIME + (xmlReport == null ? 43 : xmlReport.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "Diff(assertionErrorMessages=" + this.getAssertionErrorMessages() + ", assertionResults=" + this.getAssertionResults() + ", jsonValidationReport=" + this.getJsonValidationReport() + ", xmlValidationReport=" + this.getXmlValidationReport() + ")";
    }
}
