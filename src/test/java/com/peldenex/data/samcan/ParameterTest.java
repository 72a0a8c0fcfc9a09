/*
 * Checks how a Parameter shows type 3 values through the monitor level table and how it prepares
 * its description and controls. Every row is built through one helper, and the JavaFX toolkit is
 * started first because each Parameter holds a button.
 */
package com.peldenex.data.samcan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.peldenex.JavaFxToolkit;
import com.peldenex.data.enums.MonitorLevelEnum;

import java.util.Arrays;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ParameterTest {

    @BeforeAll
    static void startToolkit() {
        JavaFxToolkit.start();
    }

    /**
     * Fixes every constructor argument except the description, the current value and the two
     * strings the tests pass as type and text flag.
     */
    private static Parameter parameter(String description, String value, String type, String text) {
        return new Parameter("Axis 1", 0, 101, "0x2001", description, value, "3", "0", "", "User", type, text, 0, 1);
    }

    @Test
    void typeThreeValuesUseTheMonitorLevelTable() {
        Parameter level = parameter("Level", "2", "3", "1");

        // With type 3 and text flag 1, code "2" is shown as its table text, and getTextIdValue
        // maps a text back to its code.
        assertEquals("Not allowed while enabled", level.getCurrentValue());
        assertEquals("3", level.getTextIdValue("Allowed while enabled"));
        assertEquals(Arrays.stream(MonitorLevelEnum.values()).map(MonitorLevelEnum::getMonitorLevelString)
                .collect(Collectors.toList()), level.getAllScrollTextValues());
        // Code "7" is expected back unchanged, and so is code "2" when the type is 1.
        assertEquals("7", parameter("Level", "7", "3", "1").getCurrentValue());
        assertEquals("2", parameter("Level", "2", "1", "1").getCurrentValue());
    }

    @Test
    void rowNormalizesItsDescriptionAndOwnsItsControls() {
        Parameter row = parameter("  Max   speed\tlimit\n ", "3000", "1", "0");
        Parameter other = parameter(null, "3000", "1", "0");
        StringProperty shown = new SimpleStringProperty();
        // The binding is made before the change, so the last check shows that setCurrentValue
        // reaches the property.
        shown.bind(row.currentValueProperty());

        row.setCurrentValue("2500");

        assertEquals("Max speed limit", row.getDescription());
        assertEquals("", other.getDescription());
        assertEquals("2500", shown.get());
        assertNotSame(row.getEditButton(), other.getEditButton());
        assertNotSame(row.getEditButtonRegion(), other.getEditButtonRegion());
    }
}
