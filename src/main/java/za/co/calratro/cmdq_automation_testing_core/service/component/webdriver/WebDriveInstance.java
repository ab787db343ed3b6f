package za.co.calratro.cmdq_automation_testing_core.service.component.webdriver;

import io.appium.java_client.AppiumDriver;

import java.net.MalformedURLException;

import org.openqa.selenium.WebDriver;

/**
 * create(String) returns an Appium driver for the given application type, "browser" or
 * "application".
 */
public interface WebDriveInstance {

    /**
     * This throws MalformedURLException if a URL it builds is malformed.
     */
    WebDriver create() throws MalformedURLException;
    AppiumDriver create(String applicationType) throws MalformedURLException;

}
