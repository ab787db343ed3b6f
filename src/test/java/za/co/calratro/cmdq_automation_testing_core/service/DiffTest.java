/*
 * Exercises Diff as an accumulator: each assert call compares one expected (control) value with
 * one actual (test) value, appends a results row with id, field name, both values and a status,
 * and on a mismatch appends a line to the error-message text. hasDifference,
 * getAssertionErrorMessages and getAssertionResults therefore reflect every call made so far on
 * that instance. An unknown operator and the static missing-field check add no row. Text,
 * whole-number, decimal, operator and array comparisons are each checked for their pass and fail
 * rows and their exact message wording.
 */
package za.co.calratro.cmdq_automation_testing_core.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import org.junit.jupiter.api.Test;

import za.co.calratro.cmdq_automation_testing_core.model.AssertionResults;

/**
 * Single values, operators, arrays and missing fields, and the results rows each adds.
 */
class DiffTest {

    /**
     * JUnit builds a new test instance per method, so rows and messages start empty in each test;
     * tests that need a clean second run create their own Diff.
     */
    private final Diff diff = new Diff();

    @Test
    void textValuesIgnoreCaseAndBlanks() {
        // Equality ignores case and surrounding blanks, yet the row keeps the raw actual "  DURBAN
        // ".
        diff.assertValue("T1", "Durban", "  DURBAN ", "city");
        assertThat(diff.hasDifference()).isFalse();
        assertThat(diff.getAssertionResults()).extracting(AssertionResults::getId, AssertionResults::getFieldName,
                AssertionResults::getExpectedValue, AssertionResults::getActualValue, AssertionResults::getTestStatus)
                .containsExactly(tuple("T1", "city", "Durban", "  DURBAN ", "Pass"));

        // "Durban North" failing shows the whole value must match, not a prefix. Each mismatch
        // adds its own newline-ended line, in call order.
        diff.assertValue("T1", "Durban", "Pretoria", "city");
        diff.assertValue("T1", "Durban", "Durban North", "city");
        assertThat(diff.hasDifference()).isTrue();
        assertThat(diff.getAssertionErrorMessages()).isEqualTo("VALUE MISMATCH: Expected city value is <Durban>, but received value <Pretoria>\n"
                + "VALUE MISMATCH: Expected city value is <Durban>, but received value <Durban North>\n");
        assertThat(diff.getAssertionResults()).extracting(AssertionResults::getActualValue, AssertionResults::getTestStatus)
                .containsExactly(tuple("  DURBAN ", "Pass"), tuple("Pretoria", "Fail"), tuple("Durban North", "Fail"));
    }

    @Test
    void textValueMissingFromControlFails() {
        // On the text path a null expected value is reported as missing from the control source,
        // with status "Fail".
        diff.assertValue("T1", null, "Durban", "city");
        assertThat(diff.getAssertionErrorMessages()).isEqualTo("city is missing in the control source xml structure\n");
        assertThat(diff.getAssertionResults().get(0).getTestStatus()).isEqualTo("Fail");
    }

    @Test
    void wholeNumbersCompareAsLongs() {
        // 9007199254740993 is 2^53 + 1, which a double cannot hold, so as doubles it would equal
        // ...992. The failure below shows whole numbers are compared as longs, and the message
        // uses "received value of".
        diff.assertValue("T1", "9007199254740993", "9007199254740993", "id");
        assertThat(diff.hasDifference()).isFalse();
        diff.assertValue("T1", "9007199254740993", "9007199254740992", "id");
        assertThat(diff.getAssertionErrorMessages()).contains("Expected id value is <9007199254740993>, but received value of <9007199254740992>");
        assertThat(diff.getAssertionResults()).extracting(AssertionResults::getTestStatus).containsExactly("Pass", "Fail");
    }

    @Test
    void decimalsPassWithinOneCentEitherWay() {
        // Decimals pass when they differ by at most one cent: 10.01 and 10.00 differ by 0.01
        // either way, and 1500.50 against 1500.5 by nothing.
        diff.assertValue("T1", "10.01", "10.00", "balance");
        diff.assertValue("T1", "10.00", "10.01", "balance");
        diff.assertValue("T1", "1500.50", "1500.5", "balance");
        diff.assertValue("T1", "123.45", "123.46", "balance");
        diff.assertValue("T1", "0.21", "0.20", "balance");
        assertThat(diff.hasDifference()).as(diff.getAssertionErrorMessages()).isFalse();

        // 10.00 against 10.02 differs by 0.02 and fails. The message prints the expected value as
        // the parsed number 10.0 and uses the "VALUE MISMATCH :" wording of the numeric path.
        diff.assertValue("T1", "10.00", "10.02", "balance");
        assertThat(diff.getAssertionErrorMessages()).isEqualTo("VALUE MISMATCH : Expected balance value is <10.0>, but received value of <10.02>\n");
        assertThat(diff.getAssertionResults()).extracting(AssertionResults::getTestStatus).containsExactly("Pass", "Pass", "Pass", "Pass", "Pass", "Fail");
    }

    @Test
    void blankNumericExpectationIsReportedMissing() {
        // Both cases are reported missing from the test source, with a lowercase "fail" status
        // unlike the text path's "Fail": a blank expectation on the numeric path, and a null one
        // passed to assertValue with a numeric actual.
        diff.assertNumericValues("T1", " ", "12", "amount");
        diff.assertValue("T1", null, "12", "amount");
        assertThat(diff.getAssertionErrorMessages()).isEqualTo("amount is missing in the test source xml structure\n".repeat(2));
        assertThat(diff.getAssertionResults()).extracting(AssertionResults::getTestStatus).containsExactly("fail", "fail");
    }

    @Test
    void eachOperatorPassesAndFails() {
        // Each triple is operator, expected, actual. grth passes when the actual is greater and
        // lsth_eq when it is at most the expected. in_list trims blanks after commas, so "A, B"
        // holds "B". The 3000000000 values lie beyond int range.
        String[][] passing = {{"eq", "abc", "ABC"}, {"of", "abc", "abc"}, {"grth", "5", "6"}, {">", "4.5", "4.6"},
                {"grth_eq", "5", "5"}, {">=", "4.5", "4.5"}, {"lsth_eq", "5", "5"}, {"<=", "4.5", "4.4"},
                {"grth", "99.99", "100"}, {"grth_eq", "99.99", "100"}, {"lsth_eq", "100.50", "100"},
                {"grth", "2999999999", "3000000000"}, {"grth_eq", "3000000000", "3000000000"}, {"lsth_eq", "3000000000", "2999999999"},
                {"in_list", "A,B", "B"}, {"in_list", "A, B", "B"}, {"nt_in_list", "A,B", "C"}};
        for (String[] operation : passing) {
            diff.assertTwoOperandValues("T1", "field", operation[0], operation[1], operation[2]);
        }
        assertThat(diff.hasDifference()).as(diff.getAssertionErrorMessages()).isFalse();
        // Operator rows use lowercase "pass" and "fail", unlike assertValue's "Pass" and "Fail".
        assertThat(diff.getAssertionResults()).hasSize(passing.length).extracting(AssertionResults::getTestStatus).containsOnly("pass");

        String[][] failing = {{"eq", "abc", "abd"}, {"grth", "5", "5"}, {"grth", "4.5", "4.5"}, {"grth_eq", "5", "4"},
                {"grth_eq", "4.5", "4.4"}, {"lsth_eq", "5", "6"}, {"lsth_eq", "4.5", "4.6"}, {"in_list", "A,B", "C"},
                {"nt_in_list", "A,B", "A"}, {"nt_in_list", "A, B", "B"}};
        // A separate Diff keeps these rows apart from the passing ones, so the message list holds
        // exactly these lines.
        Diff failures = new Diff();
        for (String[] operation : failing) {
            failures.assertTwoOperandValues("T1", "field", operation[0], operation[1], operation[2]);
        }
        assertThat(failures.getAssertionResults()).hasSize(failing.length).extracting(AssertionResults::getTestStatus).containsOnly("fail");
        // in_list and nt_in_list failures both use the "Not Expected field values [...]" wording,
        // with the expected list printed as given, blanks included.
        assertThat(failures.getAssertionErrorMessages().split("\n")).containsExactly(
                "Expected field value of abc, but received value of <abd>",
                "Expected field value to be greater than 5, but received value of <5>",
                "Expected field value to be greater than 4.5, but received value of <4.5>",
                "Expected field value to be greater than or equals to 5, but received value of <4>",
                "Expected field value to be greater than or equals to 4.5, but received value of <4.4>",
                "Expected field value to be less than or equals to 5, but received value of <6>",
                "Expected field value to be less than or equals to 4.5, but received value of <4.6>",
                "Not Expected field values [A,B], but received value of <C>",
                "Not Expected field values [A,B], but received value of <A>",
                "Not Expected field values [A, B], but received value of <B>");
    }

    @Test
    void operatorsRejectAMissingActualAndIgnoreUnknownOperators() {
        // grth does not treat the "No Element tag found..." text as missing: it is compared and
        // reported as a greater-than failure. A blank actual under eq is reported as missing from
        // the test source.
        diff.assertTwoOperandValues("T1", "field", "grth", "5", "No Element tag found on an XML Document");
        diff.assertTwoOperandValues("T1", "field", "eq", "5", " ");
        assertThat(diff.getAssertionErrorMessages().split("\n")).containsExactly(
                "Expected field value to be greater than 5, but received value of <No Element tag found on an XML Document>",
                "field is missing in the test source xml structure");

        Diff unknown = new Diff();
        // An operator the method does not know adds neither a row nor a message.
        unknown.assertTwoOperandValues("T1", "field", "between", "5", "6");
        assertThat(unknown.hasDifference()).isFalse();
        assertThat(unknown.getAssertionResults()).isEmpty();
    }

    @Test
    void arraysAreComparedPairwiseWithIndexedNames() {
        // Arrays are compared element by element, and each row is named by the field plus its
        // index, so "amount1" is the second pair.
        diff.assertTwoArrayValues("T1", "amount", new String[]{"1", "two"}, new String[]{"1", "three"});
        assertThat(diff.getAssertionResults()).extracting(AssertionResults::getFieldName, AssertionResults::getTestStatus)
                .containsExactly(tuple("amount0", "pass"), tuple("amount1", "fail"));
        assertThat(diff.getAssertionErrorMessages()).isEqualTo("Expected amount1 value of two, but received value of <three>\n");
    }

    @Test
    void missingFieldsNameTheSideTheyAreMissingFrom() {
        // Arguments are the control field name, test field name, control value and test value. A
        // control value holding "No Element tag found" names the control field, an empty test
        // value names the test field, and two present values add nothing. None of the three calls
        // adds a results row.
        Diff.checkForMissingFields(diff, "customerCity", "city", "No Element tag found", "Durban");
        Diff.checkForMissingFields(diff, "customerCity", "city", "Durban", "");
        Diff.checkForMissingFields(diff, "customerCity", "city", "Durban", "Durban");
        assertThat(diff.getAssertionErrorMessages()).isEqualTo(
                "customerCity is missing in the control source structure\ncity is missing in the test source structure\n");
        assertThat(diff.getAssertionResults()).isEmpty();
    }
}
