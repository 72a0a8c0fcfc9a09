/*
 * Holds one drive parameter as a row of JavaFX properties, so table columns can bind to each field
 * and see later changes to the current value. Values arrive as strings, except the drive index,
 * ID, validity flag and decimal position. When the type is "3", construction swaps the raw current
 * value for its display text through CsvHandling's bundled tables, and two public methods use the
 * same tables for the reverse mapping and for the full list of choices. Each instance also owns
 * its own edit button and region for the row it is shown in.
 */
package com.peldenex.data.samcan;

import com.peldenex.filehandling.CsvHandling;
import com.jfoenix.controls.JFXButton;

import java.io.IOException;

import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.scene.layout.Region;

public class Parameter {

    /**
     * Only the current value has a setter; max, min and access level have no property accessor
     * either, so they stay as constructed, while the rest can change only through their exposed
     * property objects.
     */
    private final StringProperty driveName, currentValue, maxValue, minValue, unit, accessLevel, monitorLevel, type, text,
            description, parameterLocation;
    private final IntegerProperty idNumber, driveIndex, isValid;
    private final FloatProperty decimalPosition;
    /**
     * A plain flag rather than a property, so bindings are not notified when it changes; it starts
     * false.
     */
    private boolean isRefreshing;

    /**
     * Created once per parameter, so each table row gets its own button and region instead of
     * sharing one node.
     */
    private final JFXButton editButton = new JFXButton();
    private final Region editButtonRegion = new Region();

    public Parameter(String driveName, int driveIndex, int idNumber, String parameterLocation, String description, String currentValue,
                     String maxValue, String minValue, String unit, String accessLevel, String monitorLevel, String type, String text,
                     float decimalPosition, int isValid) {
        this.driveName = new SimpleStringProperty(driveName);
        this.driveIndex = new SimpleIntegerProperty(driveIndex);
        this.idNumber = new SimpleIntegerProperty(idNumber);
        this.parameterLocation = new SimpleStringProperty(parameterLocation);
        // The description is stored only after passing through ParameterDescriptionNormalizer, so
        // getDescription may return something other than the string passed in.
        this.description = new SimpleStringProperty(ParameterDescriptionNormalizer.normalize(description));
        this.currentValue = new SimpleStringProperty(currentValue);
        this.maxValue = new SimpleStringProperty(maxValue);
        this.minValue = new SimpleStringProperty(minValue);
        this.unit = new SimpleStringProperty(unit);
        this.accessLevel = new SimpleStringProperty(accessLevel);
        this.monitorLevel = new SimpleStringProperty(monitorLevel);
        this.type = new SimpleStringProperty(type);
        this.text = new SimpleStringProperty(text);
        this.decimalPosition = new SimpleFloatProperty(decimalPosition);
        this.isValid = new SimpleIntegerProperty(isValid);
        isRefreshing = false;
        // Runs last because the lookup reads both text and current value; for example, type "3"
        // with text "12" and value "4" looks up code "4" in the table registered under "12".
        applyTextValue(getType());
    }

    /**
     * Same as the full constructor with an empty monitor level; the type-3 translation still
     * applies.
     */
    public Parameter(String driveName, int driveIndex, int idNumber, String parameterLocation, String description, String currentValue,
                     String maxValue, String minValue, String unit, String accessLevel, String type, String text, float decimalPosition,
                     int isValid) {
        this(driveName, driveIndex, idNumber, parameterLocation, description, currentValue, maxValue, minValue, unit,
                accessLevel, "", type, text, decimalPosition, isValid);
    }


    public Integer getIdNumber() { return idNumber.get(); }

    public String getDriveName() { return driveName.get(); }

    public String getParameterLocation() {
        return parameterLocation.get();
    }

    public String getDescription() {
        return description.get();
    }

    public String getCurrentValue() {
        return currentValue.get();
    }

    public int getIsValid() { return isValid.get(); }

    public void setCurrentValue(String CurrentValue) { currentValue.set(CurrentValue); }

    public int getDriveIndex() {
        return driveIndex.get();
    }

    public String getMaxValue() {
        return maxValue.get();
    }

    public String getMinValue() {
        return minValue.get();
    }

    public String getUnit() {
        return unit.get();
    }

    public String getAccessLevel() {
        return accessLevel.get();
    }

    public String getMonitorLevel() {
        return monitorLevel.get();
    }

    public String getType() {
        return type.get();
    }

    public String getText() {
        return text.get();
    }

    public Float getDecimalPosition() {
        return decimalPosition.get();
    }

    public StringProperty driveNameProperty() {
        return driveName;
    }

    public IntegerProperty idNumberProperty() {
        return idNumber;
    }

    public StringProperty parameterLocationProperty() {
        return parameterLocation;
    }

    public StringProperty descriptionProperty() {
        return description;
    }

    public StringProperty currentValueProperty() {
        return currentValue;
    }

    public StringProperty unitProperty() {
        return unit;
    }

    public StringProperty monitorLevelProperty() {
        return monitorLevel;
    }

    public StringProperty typeProperty() {
        return type;
    }

    public StringProperty textProperty() {
        return text;
    }

    public FloatProperty decimalPositionProperty() {
        return decimalPosition;
    }

    public boolean getIsRefreshing() {return isRefreshing;}
    public void setIsRefreshing(boolean isRefreshing) {this.isRefreshing = isRefreshing;}

    public JFXButton getEditButton() {
        return editButton;
    }
    public Region getEditButtonRegion() {
        return editButtonRegion;
    }

    @Override
    public String toString() {
        // Omits max, min, access level and the validity flag.
        return (driveName.get() + " " + driveIndex.get() + " " + idNumber.get() + " " + parameterLocation.get() + " "
                + description.get() + " " + currentValue.get() + " " + unit.get() + " " + type.get() + " " + monitorLevel.get() + " " +
                text.get() + " " + decimalPosition.get());
    }

    /**
     * The type is compared case-insensitively with "3"; any other type leaves the current value
     * untouched, and on an IOException the stack trace is printed and the raw value stays.
     */
    private void applyTextValue(String type) {
        if (type.equalsIgnoreCase("3")) {
            CsvHandling csvHandling = new CsvHandling();
            try {
                currentValue.set(csvHandling.getModifiedParamText(getText(), getCurrentValue()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reverse of the type-3 translation: maps a display text back to its code in the table named
     * by this parameter's text. Returns the input unchanged when no row matches, and "Error!" only
     * when reading the tables throws.
     */
    public String getTextIdValue(String textValue) {
        String returnParamValue = "Error!";
        CsvHandling csvHandling = new CsvHandling();
        try {
            returnParamValue = csvHandling.getModifiedParamId(getText(), textValue);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnParamValue;
    }

    /**
     * Lists every display text of this parameter's table in file order, for a scrolling choice;
     * the list is empty when the table is not found, and null when reading throws.
     */
    public ObservableList<String> getAllScrollTextValues() {
        ObservableList<String> returnParamValue = null;
        CsvHandling csvHandling = new CsvHandling();
        try {
            returnParamValue = csvHandling.getAllParamTextValues(getText());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnParamValue;
    }
}
