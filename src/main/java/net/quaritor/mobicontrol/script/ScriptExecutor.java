/*
 * Runs a script file through sh, logs each line the script prints, then logs its exit code.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs a script file with the device's shell and logs its output and exit code.
 */
public class ScriptExecutor {
    private final Logger logger;

    @Inject
    public ScriptExecutor(Logger logger) {
        this.logger = logger;
    }

    public void execute(File script) {
        try {
            // Standard error is merged into standard output, so one reader drains both and the log
            // keeps error lines in order with the rest.
            Process process = new ProcessBuilder("sh", script.getPath()).redirectErrorStream(true).start();
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line = output.readLine(); line != null; line = output.readLine()) {
                    logger.info("[ScriptExecutor][execute] %s", line);
                }
            }
            // waitFor comes only after the output has been read to its end. The exit code is
            // logged with the script's path.
            logger.info("[ScriptExecutor][execute] %s exited with %d", script, process.waitFor());
        } catch (IOException e) {
            logger.error("[ScriptExecutor][execute] cannot run " + script, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller, and the exit code then goes unlogged.
            Thread.currentThread().interrupt();
        }
    }
}
