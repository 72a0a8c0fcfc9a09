package com.peldenex.example;

import com.peldenex.data.samcan.DriveBus;
import com.peldenex.data.samcan.Parameter;
import com.peldenex.filehandling.CsvHandling;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;

/**
 * Loads a parameter file, prints its parameters (with the choices of each type 3 parameter) and
 * saves them again from a drive bus. Arguments: the input file and the output file.
 */
public class ParameterFileExample {

    public static void main(String[] args) {
        Platform.startup(() -> { });
        int status = 0;
        try {
            CsvHandling csvHandling = new CsvHandling();
            DriveBus driveBus = new DriveBus();
            for (Parameter parameter : csvHandling.readCSVFile(new File(args[0]))) {
                System.out.println(parameter.getIdNumber() + " " + parameter.getDescription() + ": "
                        + parameter.getCurrentValue() + " " + parameter.getUnit());
                if (parameter.getType().equalsIgnoreCase("3")) {
                    System.out.println("    choices " + parameter.getAllScrollTextValues() + ", code "
                            + parameter.getTextIdValue(parameter.getCurrentValue()));
                }
                driveBus.getMasterParameterList().add(parameter);
            }
            csvHandling.saveCsvFile(driveBus, new File(args[1]), progress -> System.out.println("Saved " + progress));
        } catch (IOException e) {
            System.out.println(e.getMessage());
            status = 1;
        } finally {
            Platform.exit();
        }
        System.exit(status);
    }
}
