package com.peldenex;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once per test run; a Parameter holds a JFXButton, which needs it.
 */
public final class JavaFxToolkit {

    private static boolean started;

    private JavaFxToolkit() {
    }

    public static synchronized void start() {
        if (!started) {
            Platform.startup(() -> { });
            started = true;
        }
    }
}
