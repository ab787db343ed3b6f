/*
 * Converts between date and time forms: Date to XML date, ID-number prefix to birth date, ISO
 * strings and patterns to LocalDate and LocalDateTime, and Instant to a time-of-day string. getDob
 * chains the ID extraction into a pattern-based parse.
 */
package za.co.calratro.cmdq_automation_testing_core.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class DateTimeUtil {

    public static XMLGregorianCalendar dateToXml(Date date){
        // Only the year, month and day survive, formatted in the default time zone; the XML value
        // has no time or zone. It is null if the factory cannot be created.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String strDate= dateFormat.format(date);
        XMLGregorianCalendar xmlDate = null;
        try {
            xmlDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(strDate);
        } catch (DatatypeConfigurationException e) {
            e.printStackTrace();
        }
        return xmlDate;
    }

    public static String extractDateOfBirthFromId(String idNumber) throws ParseException {
        SimpleDateFormat parser = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String century = "19";
        // The first six characters are read as YYMMDD. A two-digit year below the current one gets
        // "20", otherwise "19". For example, with the current year ending in 30, "85…" gives 1985
        // and "01…" gives 2001; a year equal to the current one falls in the 1900s.
        int dobYear = Integer.parseInt(idNumber.substring(0, 2));
        int currentYear = LocalDate.now().getYear() % 100;
        if(dobYear < currentYear){
            century = "20";
        }
        return formatter.format(parser.parse(century + idNumber.substring(0, 6)));
    }

    public static String getMonthFromDateTime(LocalDateTime dateTime) {
        return dateTime.getMonth().toString();
    }

    public static int getYearFromDateTime(LocalDateTime dateTime){
        return dateTime.getYear();
    }

    public static LocalDateTime covertDateTimeStringToLocalDateTime(String dateTime) {
        // A two-digit yy is read into 2000–2099, so "99-01-02 10:15" becomes 2099.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yy-MM-dd HH:mm");
        return LocalDateTime.parse(dateTime, formatter);
    }

    public static LocalDate convertDateStringToLocalDate(String date, String dateTimeFormatterPattern) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateTimeFormatterPattern);
        return LocalDate.parse(date, formatter);
    }

    public static String getDob(String idNumber, String dateTimeFormatterPattern) throws ParseException {
        String dob = "";
        // The extracted date is "yyyy-MM-dd", so the pattern must match that form. A non-numeric
        // ID leaves dob empty, and the parse below then throws DateTimeParseException. The result
        // is ISO text either way.
        if(NumbersUtil.isNumeric(idNumber)){
            dob = extractDateOfBirthFromId(idNumber);
        }
        return DateTimeUtil.convertDateStringToLocalDate(dob, dateTimeFormatterPattern).toString();
    }

    /**
     * Instant.toString is ISO UTC, so "…T10:15:30.123Z" and "…T10:15:30Z" both give "10:15:30":
     * the time ends at the fraction or at the zone letter.
     */
    public static  String getTimeFromDateTimeInstant(final Instant now){
        String[] dateTimeArray = now.toString().split("T");
        String[] timeArray = dateTimeArray[1].split("[.Z]");
        return timeArray[0];
    }

    /**
     * The pattern must describe the whole ISO instant string, including the date and the trailing
     * Z; only the time is returned.
     */
    public static  String getTimeFromDateTimeInstant(final Instant now, String timeFormatterPattern){
        LocalDateTime localDateTime = LocalDateTime.parse(now.toString(), DateTimeFormatter.ofPattern(timeFormatterPattern));
        // LocalTime.toString drops zero seconds, so 10:15:00 comes back as "10:15".
        return localDateTime.toLocalTime().toString();
    }
}
