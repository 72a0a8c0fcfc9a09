package com.peldenex.data.samcan;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The drive bus as the file handling sees it: the master list of every parameter read from the
 * drives on the bus, in the order they are shown and saved.
 */
public class DriveBus {

    private final ObservableList<Parameter> masterParameterList = FXCollections.observableArrayList();

    public ObservableList<Parameter> getMasterParameterList() {
        return masterParameterList;
    }
}
