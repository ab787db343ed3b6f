/*
 * Tests DateTimeUtil. It derives a date of birth from the first six digits of an ID number, with
 * the century chosen against the current year. It also converts between Date, XML calendar,
 * LocalDateTime, LocalDate, month name, year and time-of-day text.
 */
package za.co.calratro.cmdq_automation_testing_core.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The date helpers.
 */
class DateTimeUtilTest {

    @Test
    void dateOfBirthComesFromTheIdNumberWithItsCentury() throws Exception {
        // Takes the current two-digit year n. The two cases below sit either side of the century
        // cut: n-1 is read as 20 followed by n-1, and n itself is read as 19 followed by n.
        int currentYear = LocalDate.now().getYear() % 100;
        String thisCentury = String.format("%02d", currentYear - 1);
        String lastCentury = String.format("%02d", currentYear);
        // The ID starts with two-digit year, month and day, followed by seven more digits.
        assertThat(DateTimeUtil.extractDateOfBirthFromId(thisCentury + "0214" + "5800085"))
                .isEqualTo("20" + thisCentury + "-02-14");
        assertThat(DateTimeUtil.extractDateOfBirthFromId(lastCentury + "1231" + "5800085"))
                .isEqualTo("19" + lastCentury + "-12-31");
        // getDob formats the same six-digit birth date with the pattern it is given.
        assertThat(DateTimeUtil.getDob("8501015800085", "yyyy-MM-dd")).isEqualTo("1985-01-01");
        // Text that does not parse as a date raises DateTimeParseException rather than returning
        // null.
        assertThatThrownBy(() -> DateTimeUtil.getDob("ABC", "yyyy-MM-dd")).isInstanceOf(DateTimeParseException.class);
    }

    @Test
    void datesAndTimesConvert() {
        // Midnight in the system zone, so dateToXml gives a date-only value in whatever zone the
        // test runs.
        Date date = Date.from(LocalDate.of(2024, 2, 29).atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertThat(DateTimeUtil.dateToXml(date).toXMLFormat()).isEqualTo("2024-02-29");

        // The input is a two-digit year, month and day joined by hyphens, then a space and a
        // 24-hour time.
        LocalDateTime dateTime = DateTimeUtil.covertDateTimeStringToLocalDateTime("24-02-29 13:45");
        assertThat(dateTime).isEqualTo(LocalDateTime.of(2024, 2, 29, 13, 45));
        assertThat(DateTimeUtil.getMonthFromDateTime(dateTime)).isEqualTo("FEBRUARY");
        assertThat(DateTimeUtil.getYearFromDateTime(dateTime)).isEqualTo(2024);
        assertThat(DateTimeUtil.convertDateStringToLocalDate("29/02/2024", "dd/MM/yyyy")).isEqualTo(LocalDate.of(2024, 2, 29));

        // The one-argument form drops fractional seconds, so the result is HH:mm:ss with or
        // without millis.
        assertThat(DateTimeUtil.getTimeFromDateTimeInstant(Instant.parse("2024-02-29T10:15:30.123Z"))).isEqualTo("10:15:30");
        assertThat(DateTimeUtil.getTimeFromDateTimeInstant(Instant.parse("2024-02-29T10:15:30Z"))).isEqualTo("10:15:30");
        // Given the full ISO pattern with .SSS, the time keeps its milliseconds.
        assertThat(DateTimeUtil.getTimeFromDateTimeInstant(Instant.parse("2024-02-29T10:15:30.123Z"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
                .isEqualTo("10:15:30.123");
    }
}
