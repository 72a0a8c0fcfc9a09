/*
 * Writes small CSV files into a temporary directory, loads them with CsvHandling and checks the
 * parsed fields, the errors for bad files, and a DriveBus save followed by a reload. Each file
 * starts with the version line and the 15-column header. The JavaFX toolkit is started once first
 * because loading builds Parameter objects.
 */
package com.peldenex.filehandling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldenex.JavaFxToolkit;
import com.peldenex.data.samcan.DriveBus;
import com.peldenex.data.samcan.Parameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvHandlingTest {

    /**
     * Version 2 reads without error, while a file that declares version 1 is refused.
     */
    private static final String VERSION_LINE = "# STAG Parameter CSV Version: 2\n";
    private static final String HEADER = "Drive Name,Drive Index,ID,Parameter Location,Description,Current Value,"
            + "Max Value,Min Value,Unit,Access Level,Monitor Level,Type,Text,Decimal Position,Is Valid\n";

    /**
     * A new temporary directory for each test keeps the written files apart.
     */
    @TempDir
    Path dir;

    private final CsvHandling csvHandling = new CsvHandling();

    @BeforeAll
    static void startToolkit() {
        JavaFxToolkit.start();
    }

    /**
     * Writes the text into the test's directory and returns the File that the loader takes.
     */
    private File write(String name, String content) throws IOException {
        return Files.writeString(dir.resolve(name), content).toFile();
    }

    @Test
    void loadsParameterFile() throws IOException {
        // The first description is quoted and holds a line break, so one data row spans two
        // physical lines. The second row pads its drive index as " 1 " and leaves the unit empty.
        File file = write("drive.csv", VERSION_LINE + HEADER
                + "Axis 1,0,101,0x2001,\"  Max   speed\tlimit\n \",3000,6000,0,rpm,User,2,1,0,0.5,1\n"
                + "Axis 1, 1 ,102,0x2002,Mode,7,9,0,,Service,3,1,0,0,1\n");

        ObservableList<Parameter> parameters = csvHandling.readCSVFile(file);

        assertEquals(2, parameters.size());
        Parameter first = parameters.get(0);
        assertEquals("Axis 1", first.getDriveName());
        assertEquals(101, first.getIdNumber());
        assertEquals("0x2001", first.getParameterLocation());
        assertEquals("Max speed limit", first.getDescription());
        assertEquals("3000", first.getCurrentValue());
        assertEquals("6000", first.getMaxValue());
        assertEquals("rpm", first.getUnit());
        assertEquals("2", first.getMonitorLevel());
        // The value 0.5 shows that the decimal position is read as a float.
        assertEquals(0.5f, first.getDecimalPosition());
        assertEquals(1, first.getIsValid());
        assertEquals(1, parameters.get(1).getDriveIndex());
        assertEquals("7", parameters.get(1).getCurrentValue());
    }

    @Test
    void refusesFilesItCannotLoad() throws IOException {
        String goodRow = "Axis 1,0,101,0x2001,Speed,3000,6000,0,rpm,User,2,1,0,0,1\n";

        IOException version = assertThrows(IOException.class, () -> csvHandling.readCSVFile(
                write("old.csv", "# STAG Parameter CSV Version: 1\n" + HEADER + goodRow)));
        assertEquals("Unsupported CSV version", version.getMessage());

        IOException columns = assertThrows(IOException.class, () -> csvHandling.readCSVFile(
                write("comma.csv", VERSION_LINE + HEADER + goodRow
                        + "Axis 1,0,102,0x2002,Speed, forward,3000,6000,0,rpm,User,2,1,0,0,1\n")));
        assertTrue(columns.getMessage().contains("at data row 2 (file line 4). Expected 15 columns but found 16"),
                columns.getMessage());

        // The letter in the ID makes the number parse fail. The message names the row, the line,
        // the column header and the raw text.
        IOException number = assertThrows(IOException.class, () -> csvHandling.readCSVFile(
                write("number.csv", VERSION_LINE + HEADER + "Axis 1,0,10a,0x2001,Speed,3000,6000,0,rpm,User,2,1,0,0,1\n")));
        assertTrue(number.getMessage().contains("at data row 1 (file line 3), column \"ID\": \"10a\""),
                number.getMessage());
    }

    @Test
    void savesDriveBusThatLoadsAgain() throws IOException {
        DriveBus driveBus = new DriveBus();
        driveBus.getMasterParameterList().addAll(
                new Parameter("Axis 1", 0, 101, "0x2001", "Speed", "3000", "6000", "0", "rpm", "User", "2", "1", "0", 0, 1),
                new Parameter("Axis 1", 0, 102, "0x2002", "Mask", "255", "65535", "0", "", "User", "2", "2", "0", 0, 1),
                new Parameter("Axis 1", 0, 103, "0x2003", "Mode", "3", "3", "0", "", "Service", "3", "1", "0", 0, 1));
        File file = dir.resolve("saved.csv").toFile();
        List<String> progress = new ArrayList<>();

        csvHandling.saveCsvFile(driveBus, file, progress::add);

        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(VERSION_LINE.trim(), lines.get(0));
        // Index 3 is the second parameter's row, after the version, header and first rows. Its
        // value 255 is expected to be written as 0xFF.
        assertTrue(lines.get(3).contains(",0xFF,"), lines.get(3));
        // The first three entries are 0/3, 1/3 and 2/3 of the rows, with 66.7 rounded to 67%. The
        // last entry is 100%.
        assertEquals(List.of("0%", "33%", "67%"), progress.subList(0, 3));
        assertEquals("100%", progress.get(progress.size() - 1));
        ObservableList<Parameter> loaded = csvHandling.readCSVFile(file);
        assertEquals(3, loaded.size());
        // Rows 1 and 3 must match as strings after the round trip. Row 2 is checked by value
        // instead, because it reads back as 0xFF rather than 255.
        assertEquals(driveBus.getMasterParameterList().get(0).toString(), loaded.get(0).toString());
        assertEquals("0xFF", loaded.get(1).getCurrentValue());
        assertEquals(driveBus.getMasterParameterList().get(2).toString(), loaded.get(2).toString());
    }
}
