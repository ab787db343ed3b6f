package za.co.calratro.cmdq_automation_testing_core.util;

public class NumbersUtil {

    /**
     * True for whole or decimal numbers such as "42", "-7" or "10.50", which parse as a long or a
     * double; false for null, blank or any other text.
     */
    public static boolean isNumeric(String value) {
        return value != null && value.trim().matches("-?\\d+(\\.\\d+)?");
    }
}
