/*
 * Reads CSV files whose first row is a header, with header lookups ignoring case and cell values
 * trimmed. Each method opens its own parser on the given path and closes it before returning. Some
 * methods return raw CSVRecord rows, found by row index or by matching a column value. Others
 * create an instance of a given class by reflection and copy each matching cell into a same-named
 * field, after convertToObjectType turns the text into the field's type. Most methods log failures
 * and return null or an empty or partial result.
 */
package za.co.calratro.cmdq_automation_testing_core.util;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.xml.datatype.DatatypeFactory;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import za.co.calratro.cmdq_automation_testing_core.model.database.SearchColumn;
import za.co.calratro.cmdq_automation_testing_core.model.database.SearchCriteria;

public class CSVReader {
    private static final Logger log = LoggerFactory.getLogger(CSVReader.class);

    /**
     * Fills one new object per data row. A field takes the first header that contains its name,
     * case-sensitively, so field "name" can also match a header "firstname". Only fields declared
     * on t itself are filled, not inherited ones.
     */
    public static <T> List<T> getAllDataRecords(String dataFilePath, Class<T> t){
        List<Object> data = new ArrayList<>();
        try(CSVParser csvParser = new CSVParser(Files.newBufferedReader(Paths.get(dataFilePath)),
                CSVFormat.DEFAULT.withIgnoreHeaderCase().withHeader().withTrim())){
            Iterable<CSVRecord> records = csvParser.getRecords();
            Set<String> headers = csvParser.getHeaderMap().keySet();

            for(CSVRecord csvRecord : records){
                Object object = t.newInstance();

                Field[] objectFields = t.getDeclaredFields();

                for(Field objectField : objectFields){

                    String csvHeading = headers.stream()
                            .filter(header -> header.contains(objectField.getName()))
                            .findFirst()
                            .orElse("");

                    if(!csvHeading.isEmpty()){
                        objectField.setAccessible(true);
                        objectField.set(object, convertToObjectType(csvRecord.get(csvHeading), objectField.getType()));
                    }
                }
                data.add(object);
            }

        }catch (Exception e){
            // An exception stops the loop; the objects built up to that point are still returned.
            log.error(e.getMessage());
        }
        return (List<T>) data;
    }

    /**
     * The returned list holds CSVRecord objects; the cast to List<T> is unchecked, so T must be
     * CSVRecord for callers to read the list without a ClassCastException.
     */
    public static <T> List<T> getAllDataRecords(final Path dataFilePath) throws IOException {
        try(CSVParser csvParser = new CSVParser(Files.newBufferedReader(dataFilePath),
                CSVFormat.DEFAULT.withIgnoreHeaderCase().withHeader().withTrim())){
            return (List<T>) csvParser.getRecords();
        }
    }

    /**
     * index is zero-based over the data rows, because the header row is consumed by the parser. A
     * header matches a field when the names are equal ignoring case. On any failure the error is
     * logged and the object is returned as far as it was built, or null if it was never created.
     */
    public static <T> T getDataRecord(final Path dataFilePath, int index, Class<? extends Object> t) throws IOException {
        Object object = null;
        try(CSVParser csvParser = new CSVParser(Files.newBufferedReader(dataFilePath),
                CSVFormat.DEFAULT.withIgnoreHeaderCase().withHeader().withTrim())){
            List<CSVRecord> records = csvParser.getRecords();
            Set<String> headers = csvParser.getHeaderMap().keySet();

            CSVRecord csvRecord = records.get(index);

            object = t.newInstance();

            List<Field> fieldList = new ArrayList<>(Arrays.asList(t.getDeclaredFields()));
            Class<?> superClass = t.getSuperclass();
            // Only the direct superclass's fields are added; fields declared higher up the
            // hierarchy are not filled.
            if(!superClass.getName().equals("java.lang.Object")){
                fieldList.addAll(Arrays.asList(superClass.getDeclaredFields()));
            }

            for(Field objectField : fieldList){

                String csvHeading = headers.stream()
                        .filter(header -> header.equalsIgnoreCase(objectField.getName()))
                        .findFirst()
                        .orElse("");

                if(!csvHeading.isEmpty()){
                    objectField.setAccessible(true);
                    objectField.set(object, convertToObjectType(csvRecord.get(csvHeading), objectField.getType()));
                }
            }
        }catch (Exception e){
            log.error(e.getMessage());
        }
        return (T) object;
    }

    /**
     * XMLGregorianCalendar fields are parsed from lexical XML date text. Types whose superclass is
     * in java.lang are built through their String constructor, for example Integer (superclass
     * Number) from "42", or String (superclass Object). Any other type gets a new instance from
     * its no-arg constructor, and the cell text is dropped.
     */
    private static <T> T convertToObjectType(String fieldValue, Class<?> objectFieldType) throws Exception {

        if(objectFieldType.getName().equals("javax.xml.datatype.XMLGregorianCalendar")){
            return (T) DatatypeFactory.newInstance().newXMLGregorianCalendar(fieldValue);
        }

        if(objectFieldType.getSuperclass().getPackage().getName().equals("java.lang")){
            Constructor<?> constructor = objectFieldType.getConstructor(String.class);
            // An empty cell for a Number subclass becomes zero; Integer("") would otherwise throw
            // NumberFormatException.
            if (objectFieldType.getSuperclass().getName().equals("java.lang.Number") && fieldValue.isEmpty()) {
                return (T) constructor.newInstance("0");
            }
            return (T) constructor.newInstance(fieldValue);
        }else{
            return (T) objectFieldType.getConstructor().newInstance();
        }
    }

    /**
     * Finds the row whose search column equals the search value exactly. Each header is then
     * matched to a field by the part before its first "-", so header "amount-2024" fills field
     * "amount".
     */
    public static <T> T getDataRecordById(Path dataFilePath, final SearchCriteria searchCriteria, Class<? extends Object> t) {
        Object object = null;
        try(CSVParser csvParser = new CSVParser(Files.newBufferedReader(dataFilePath),
                CSVFormat.DEFAULT.withIgnoreHeaderCase().withHeader().withTrim())){

            CSVRecord csvRecord = getCSVRecord(csvParser, searchCriteria);

            object = t.newInstance();

            List<Field> fieldList = new ArrayList<Field>(Arrays.asList(t.getDeclaredFields()));
            if(!t.getSuperclass().getName().equals("Object")) {
                fieldList.addAll(Arrays.asList(t.getSuperclass().getDeclaredFields()));
            }

            for(String csvHeader : csvParser.getHeaderMap().keySet()){

                // Several headers can share a prefix; each one overwrites the same field, so the
                // rightmost such column wins.
                Field objectField = fieldList.stream().filter(field -> field.getName().equals(csvHeader.split("-")[0])).findFirst().orElse(null);
                if(objectField != null){
                    objectField.setAccessible(true);
                    objectField.set(object, convertToObjectType(csvRecord.get(csvHeader), objectField.getType()));
                }
            }
        }catch (Exception e){
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return (T) object;
    }

    /**
     * This reads all remaining records from the parser it is given, so the parser cannot be read
     * again afterwards. The value match is exact and case-sensitive. The method returns null when
     * nothing matches or when the column is missing.
     */
    public static CSVRecord getCSVRecord(CSVParser csvParser, final SearchCriteria searchCriteria) {
        try {
            List<CSVRecord> records = csvParser.getRecords();
            for(CSVRecord csvRecord : records){
                String idNumber = csvRecord.get(searchCriteria.getSearchColumn().getName());
                if(idNumber.equals(searchCriteria.getSearchColumn().getValue())){

                    return csvRecord;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the parser overload, the value match here ignores case; it returns null when no row
     * matches.
     */
    public static CSVRecord getCSVRecord(Path csvPath, final SearchColumn searchColumn) throws IOException {
        try(CSVParser csvParser = new CSVParser(Files.newBufferedReader(csvPath),
                CSVFormat.DEFAULT.withIgnoreHeaderCase().withHeader().withTrim())){
            return csvParser.getRecords().stream()
                    .filter(record -> record.get(searchColumn.getName()).equalsIgnoreCase(searchColumn.getValue()))
                    .findFirst()
                    .orElse(null);
        }
    }

    /**
     * rowIndex is zero-based over data rows; an index out of range throws
     * IndexOutOfBoundsException.
     */
    public static CSVRecord getCSVRecord(Path csvPath, final int rowIndex) throws IOException {
        try(CSVParser csvParser = new CSVParser(Files.newBufferedReader(csvPath),
                CSVFormat.DEFAULT.withIgnoreHeaderCase().withHeader().withTrim())){
             return csvParser.getRecords().get(rowIndex);
        }
    }

    public static Set<String> getCSVRecordHeaders(final Path csvPath) throws IOException {
        try(CSVParser csvParser = new CSVParser(Files.newBufferedReader(csvPath),
                CSVFormat.DEFAULT.withIgnoreHeaderCase().withHeader().withTrim())){
            return csvParser.getHeaderMap().keySet();
        }
    }

    /**
     * The cell is always read as a String and cast unchecked. Any failure, such as a bad index or
     * an unknown column, is logged and gives null.
     */
    public static <T> T getDataRecordColumnValue(final Path path, int rowIndex, final String columnName, Class<T> classType) {
        try{
            try(CSVParser csvParser = new CSVParser(Files.newBufferedReader(path),
                    CSVFormat.DEFAULT.withIgnoreHeaderCase().withHeader().withTrim())){
                return (T) csvParser.getRecords().get(rowIndex).get(columnName);
            }
        }catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public static List<CSVRecord> getAllCSVRecords(Path dataFilePath) throws IOException {
        try(CSVParser csvParser = new CSVParser(Files.newBufferedReader(dataFilePath),
                CSVFormat.DEFAULT.withIgnoreHeaderCase().withHeader().withTrim())){
            return csvParser.getRecords();
        }
    }

    public static Set<String> getAllCSVColumnHeaders(Path requestPayloadPath) throws IOException {
        try(CSVParser csvParser = new CSVParser(Files.newBufferedReader(requestPayloadPath),
                CSVFormat.DEFAULT.withIgnoreHeaderCase().withHeader().withTrim())){
            return csvParser.getHeaderMap().keySet();
        }
    }

    private CSVParser getCSVParser(final Path path) throws IOException {
        CSVParser csvParser = new CSVParser(Files.newBufferedReader(path),
                CSVFormat.DEFAULT.withIgnoreHeaderCase().withHeader().withTrim());
        csvParser.close();
        return csvParser;
    }

    /**
     * Filters on the fixed column Control_Source_Field_Name with an exact match. The parallel
     * stream keeps file order, because toList preserves encounter order. A file without that
     * column throws inside the filter, which is caught, so the result is an empty list.
     */
    public static List<CSVRecord> getAllCSVRecordsByColumnValue(Path path, String columnNameValue) {
        try(CSVParser csvParser = new CSVParser(Files.newBufferedReader(path),
                CSVFormat.DEFAULT.withIgnoreHeaderCase().withHeader().withTrim())){
            Iterable<CSVRecord> records = csvParser.getRecords();

            return StreamSupport.stream(records.spliterator(), true)
                    .filter(record -> record.get("Control_Source_Field_Name").equals(columnNameValue))
                    .collect(Collectors.toList());
        }catch (Exception e){
            log.error(e.getMessage());
            return new ArrayList<>();
        }
    }
}
