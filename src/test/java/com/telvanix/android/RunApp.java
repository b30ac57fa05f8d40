/*
 * Runs only the launch method of LauncherRun through JUnitCore, prints each failure's trace to
 * standard error, and exits with the outcome.
 */
package com.telvanix.android;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app's launcher activity under Robolectric, outside surefire:
 *   mvn -q test-compile exec:exec@run-app [-Drun.activity=fully.qualified.Activity]
 */
public final class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(LauncherRun.class, "launch"));
        for (Failure f : result.getFailures()) {
            System.err.println("[run-app] FAILED: " + f.getTrace());
        }
        // Status 0 only when nothing failed, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
