package za.co.calratro.cmdq_automation_testing_core.util;

/**
 * The logger type that page objects (WebPage) carry; it declares no members of its own.
 */
public class LogUtil {
}
