/*
 * Pairs each of four monitor levels with a numeric code from 0 to 3 and a display label; the two
 * monitor-only levels share the label "Monitor only" and differ only by code, so the label alone
 * cannot tell them apart.
 */
package com.peldenex.data.enums;

public enum MonitorLevelEnum {

    MONITOR_ONLY_ZERO_DURING_DISABLE(0,"Monitor only"),
    MONITOR_ONLY_NON_ZERO_DURING_DISABLE(1,"Monitor only"),
    READ_WRITE_CHANGE_NOT_ALLOWED_DURING_OPERATION(2,"Not allowed while enabled"),
    READ_WRITE_CHANGE_ALLOWED_DURING_OPERATION(3,"Allowed while enabled");

    private final int monitorLevelValue;
    private final String monitorLevelString;

    MonitorLevelEnum(int value, String description) {
        monitorLevelValue = value;
        monitorLevelString = description;
    }

    public int getMonitorLevelValue() {
        return monitorLevelValue;
    }

    public String getMonitorLevelString() {
        return monitorLevelString;
    }
}
