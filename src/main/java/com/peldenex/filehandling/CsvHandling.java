/*
 * Reads and writes saved parameter sets as CSV, and looks up display texts in lookup tables
 * bundled on the classpath. A saved file starts with a fixed version line, then a header row of
 * the fifteen column names, then one row per parameter. readCSVFile refuses a file whose first
 * line differs, or any row with the wrong column count or a bad number. Saving writes the drive
 * bus's master list in the same column order, rewrites type-2 values as hex and can report
 * progress as percentage strings. The three lookup methods first find a file name in
 * csv/directory.csv, then scan that file.
 */
package com.peldenex.filehandling;

import com.peldenex.data.samcan.DriveBus;
import com.peldenex.data.samcan.Parameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;

public class CsvHandling {

    /**
     * Written as the first line of every saved file and required verbatim when reading, so a file
     * saved under any other version string is refused.
     */
    private static final String PARAMETER_CSV_VERSION = "2";
    private static final String PARAMETER_CSV_VERSION_PREFIX = "# STAG Parameter CSV Version: ";
    private static final String EXPECTED_PARAMETER_CSV_VERSION_LINE =
            PARAMETER_CSV_VERSION_PREFIX + PARAMETER_CSV_VERSION;

    /**
     * Fifteen names: saving prints values in this order, and reading looks columns up by these
     * names and needs exactly this many fields per row.
     */
    private static final String[] HEADERS = { "Drive Name", "Drive Index", "ID" , "Parameter Location", "Description",
            "Current Value", "Max Value", "Min Value", "Unit", "Access Level", "Monitor Level", "Type", "Text",
            "Decimal Position", "Is Valid" };

    public ObservableList<Parameter> readCSVFile(File input)
            throws IOException {
        ObservableList<Parameter> list = FXCollections.observableArrayList();
        // The version line is consumed with readLine before the parser is created, so the parser
        // sees the next line as the header; an empty file yields null and is refused as
        // unsupported.
        try (BufferedReader reader = new BufferedReader(new FileReader(input))) {
            validateParameterCsvVersion(input, reader.readLine());

            // setHeader() with no names takes the column names from the first record read, and
            // skipping that record keeps it out of the data rows.
            CSVFormat format = CSVFormat.EXCEL.builder().setHeader().setSkipHeaderRecord(true).build();
            CSVParser parser = format.parse(reader);

            for (CSVRecord record : parser) {
                // Any invalid row throws and aborts the whole read; rows parsed before it are not
                // returned.
                validateRecord(input, record);
                list.add(new Parameter(record.get("Drive Name"),
                        parseInteger(input, record, "Drive Index"),
                        parseInteger(input, record, "ID"),
                        record.get("Parameter Location"),
                        record.get("Description"),
                        record.get("Current Value"),
                        record.get("Max Value"),
                        record.get("Min Value"),
                        record.get("Unit"),
                        record.get("Access Level"),
                        record.get("Monitor Level"),
                        record.get("Type"),
                        record.get("Text"),
                        parseFloat(input, record, "Decimal Position"),
                        parseInteger(input, record, "Is Valid")

                ));
            }
        }
        return list;
    }

    public void saveCsvFile(DriveBus driveBus, File output) throws IOException {
        saveCsvFile(driveBus, output, null);
    }

    /**
     * When present, the consumer gets "0%" before writing, a rounded percentage after each row and
     * a final "100%"; for three parameters that is 0%, 33%, 67%, 100%, 100%.
     */
    public void saveCsvFile(DriveBus driveBus, File output, Consumer<String> progressConsumer) throws IOException {
        int totalParameters = driveBus.getMasterParameterList().size();
        int completedParameters = 0;

        if (progressConsumer != null) {
            progressConsumer.accept("0%");
        }

        // The version line goes straight to the writer before the CSVPrinter starts, so the
        // printer's header row becomes line two, as readCSVFile expects.
        try (FileWriter writer = new FileWriter(output)) {
            writer.write(EXPECTED_PARAMETER_CSV_VERSION_LINE + System.lineSeparator());
            try (CSVPrinter csvPrinter = new CSVPrinter(writer, CSVFormat.EXCEL.builder().setHeader(HEADERS).build())) {
                for (Parameter param : driveBus.getMasterParameterList()) {
                    csvPrinter.printRecord(param.getDriveName(),
                            param.getDriveIndex(),
                            param.getIdNumber(),
                            param.getParameterLocation(),
                            param.getDescription(),
                            getCsvCurrentValue(param),
                            param.getMaxValue(),
                            param.getMinValue(),
                            param.getUnit(),
                            param.getAccessLevel(),
                            param.getMonitorLevel(),
                            param.getType(),
                            param.getText(),
                            param.getDecimalPosition(),
                            param.getIsValid());

                    completedParameters++;
                    if (progressConsumer != null && totalParameters > 0) {
                        progressConsumer.accept(Math.round((completedParameters * 100.0) / totalParameters) + "%");
                    }

                    // Pauses 5 ms per row, so saving takes at least 5 ms per parameter; an
                    // interrupt restores the thread's flag and stops writing further rows, leaving
                    // only the rows written so far.
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            if (progressConsumer != null) {
                progressConsumer.accept("100%");
            }
        }
    }

    private void validateRecord(File input, CSVRecord record) throws IOException {
        // isConsistent compares the field count with the header count, and the size check also
        // pins it to fifteen, so a file with an extra header column is refused too.
        if (!record.isConsistent() || record.size() != HEADERS.length) {
            throw new IOException("Invalid CSV file \"" + input.getName() + "\" at data row "
                    + record.getRecordNumber()
                    + " (file line " + (record.getRecordNumber() + 2) + "). Expected "
                    + HEADERS.length + " columns but found " + record.size()
                    + ". Check for an unquoted comma in a field.");
        }
    }

    private void validateParameterCsvVersion(File input, String firstLine) throws IOException {
        if (!EXPECTED_PARAMETER_CSV_VERSION_LINE.equals(firstLine)) {
            throw new IOException("Unsupported CSV version");
        }
    }

    private int parseInteger(File input, CSVRecord record, String header) throws IOException {
        String value = record.get(header);
        try {
            // Spaces are trimmed first, so " 12 " reads as 12; an empty cell or a value past int
            // range such as 3000000000 becomes an IOException that carries the cause.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IOException("Invalid integer in CSV file \"" + input.getName() + "\" at data row "
                    + record.getRecordNumber()
                    + " (file line " + (record.getRecordNumber() + 2) + "), column \"" + header + "\": \""
                    + value + "\".", e);
        }
    }

    private float parseFloat(File input, CSVRecord record, String header) throws IOException {
        String value = record.get(header);
        try {
            // Float.parseFloat also accepts forms such as "1e2" or "NaN", so these pass
            // validation.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            throw new IOException("Invalid decimal number in CSV file \"" + input.getName() + "\" at data row "
                    + record.getRecordNumber()
                    + " (file line " + (record.getRecordNumber() + 2) + "), column \"" + header + "\": \""
                    + value + "\".", e);
        }
    }

    /**
     * Only type 2 is rewritten; a null, blank or non-numeric type, or any exception while
     * formatting, lands in the catch and the value is written as it is.
     */
    private String getCsvCurrentValue(Parameter param) {
        if (param == null) {
            return "";
        }

        String currentValue = param.getCurrentValue();
        try {
            if (Integer.parseInt(param.getType().trim()) == 2) {
                return formatHexParameterValue(currentValue);
            }
        } catch (Exception ignored) {
            // Preserve the UI value when a parameter does not expose a parseable type.
        }

        return currentValue;
    }

    private String formatHexParameterValue(String currentValue) {
        if (currentValue == null || currentValue.trim().isEmpty()) {
            return "";
        }

        String trimmed = currentValue.trim();
        // A value already in hex keeps its digits, uppercased, under a lowercase prefix: "0Xff"
        // becomes "0xFF".
        if (trimmed.matches("(?i)^0x[0-9a-f]+$")) {
            return "0x" + trimmed.substring(2).toUpperCase();
        }

        // Decimal text goes through long: "255" becomes "0xFF", and "-1" becomes
        // "0xFFFFFFFFFFFFFFFF" because Long.toHexString writes the two's-complement bits; digits
        // past long range throw, and the caller then writes the raw value.
        if (trimmed.matches("^[+-]?\\d+$")) {
            return "0x" + Long.toHexString(Long.parseLong(trimmed)).toUpperCase();
        }

        // Anything else, such as "12.5", is written trimmed but otherwise unchanged.
        return trimmed;
    }



    /**
     * Maps a code to its display text in two passes: column 0 of csv/directory.csv is matched
     * case-insensitively against paramFileNum to take a file name from column 1, then that file's
     * column 0 is matched against the code to read column 1. Paths resolve relative to this
     * class's package on the classpath.
     */
    public String getModifiedParamText(String paramFileNum, String code) throws IOException {

        // First section, open the directory.csv for the # of the file that was passed and get the file name associated with it
        InputStream inputStream = getClass().getResourceAsStream("csv/directory.csv");
        InputStream secondStream = null;
        String returnParamTxt;

            if(inputStream != null){
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                // Now loop to find the item in the CSV file with the given param file number and return the CSV file name
                CSVFormat format = CSVFormat.EXCEL.builder().setHeader().setSkipHeaderRecord(true).build();
                CSVParser parser = format.parse(reader);

                // The loop does not stop at a match, so if a file number appears more than once,
                // the last matching row decides which file is opened.
                for (CSVRecord csvRecord : parser) {
                    if (paramFileNum.equalsIgnoreCase(csvRecord.get(0))) {
                        secondStream = getClass().getResourceAsStream("csv/" + csvRecord.get(1));
                    }
                }
                inputStream.close();
                reader.close();
            }
            else{
                System.out.println("Error at File #: " + paramFileNum);
            }

        // Second part, if the input stream for the 2nd file is not null, open that stream (which is determined above)
        //  Now compare and replace
        returnParamTxt = "";
        if (secondStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(secondStream));
            CSVFormat format = CSVFormat.EXCEL.builder().setHeader().setSkipHeaderRecord(true).build();
            CSVParser parser = format.parse(reader);

            // Here too the last matching code wins.
            for (CSVRecord csvRecord : parser) {
                if (code.equalsIgnoreCase(csvRecord.get(0))) {
                    returnParamTxt = csvRecord.get(1);
                }
            }
            secondStream.close();
            reader.close();
        }

        //Second part (.1), in case there is no match with the CSV return the default drive code
        if (returnParamTxt.trim().equalsIgnoreCase("")) {
            returnParamTxt = code;
        }
        return returnParamTxt;
    }

    /**
     * Inverse of getModifiedParamText: matches the value against column 1 of the chosen file and
     * returns column 0, or the value itself when nothing matches.
     */
    public String getModifiedParamId(String paramFileNum, String value) throws IOException {

        // First section, open the directory.csv for the # of the file that was passed and get the file name associated with it
        InputStream inputStream = getClass().getResourceAsStream("csv/directory.csv");
        InputStream secondStream = null;
        String returnParamValue;

        if(inputStream != null){
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            // Now loop to find the item in the CSV file with the given param file number and return the CSV file name
            CSVFormat format = CSVFormat.EXCEL.builder().setHeader().setSkipHeaderRecord(true).build();
            CSVParser parser = format.parse(reader);

            for (CSVRecord csvRecord : parser) {
                if (paramFileNum.equalsIgnoreCase(csvRecord.get(0))) {
                    secondStream = getClass().getResourceAsStream("csv/" + csvRecord.get(1));
                }
            }
            inputStream.close();
            reader.close();
        }
        else{
            System.out.println("Error at File #: " + paramFileNum);
        }

        // Second part, if the input stream for the 2nd file is not null, open that stream (which is determined above)
        //  Now compare and replace
        returnParamValue = "";
        if (secondStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(secondStream));
            CSVFormat format = CSVFormat.EXCEL.builder().setHeader().setSkipHeaderRecord(true).build();
            CSVParser parser = format.parse(reader);

            for (CSVRecord csvRecord : parser) {
                if (value.equalsIgnoreCase(csvRecord.get(1))) {
                    returnParamValue = csvRecord.get(0);
                }
            }
            secondStream.close();
            reader.close();
        }

        //Second part (.1), in case there is no match with the CSV return the default drive code
        if (returnParamValue.trim().equalsIgnoreCase("")) {
            returnParamValue = value;
        }
        return returnParamValue;
    }

    /**
     * Uses the same directory lookup, then collects column 1 of every data row in file order,
     * duplicates included; the list is empty when the directory or the file is missing.
     */
    public ObservableList<String> getAllParamTextValues(String paramFileNum) throws IOException {
        ObservableList<String> returnParamValue = FXCollections.observableArrayList();
        InputStream inputStream = getClass().getResourceAsStream("csv/directory.csv");
        InputStream secondStream = null;

        if(inputStream != null){
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            // Now loop to find the item in the CSV file with the given param file number and return the CSV file name
            CSVFormat format = CSVFormat.EXCEL.builder().setHeader().setSkipHeaderRecord(true).build();
            CSVParser parser = format.parse(reader);

            for (CSVRecord csvRecord : parser) {
                if (paramFileNum.equalsIgnoreCase(csvRecord.get(0))) {
                    secondStream = getClass().getResourceAsStream("csv/" + csvRecord.get(1));
                }
            }
            inputStream.close();
            reader.close();
        }
        else{
            System.out.println("Error at File #: " + paramFileNum);
        }

        if (secondStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(secondStream));
            CSVFormat format = CSVFormat.EXCEL.builder().setHeader().setSkipHeaderRecord(true).build();
            CSVParser parser = format.parse(reader);

            Iterator<CSVRecord> csvRecordIterator = parser.iterator();

            while (csvRecordIterator.hasNext()) {
                CSVRecord csvRecord = csvRecordIterator.next();
                returnParamValue.add(csvRecord.get(1));

            }
            secondStream.close();
            reader.close();
        }

        return returnParamValue;
    }

}
