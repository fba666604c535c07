package net.quaritor.comm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in deployment server of stubs/ on a free loopback port, as README's command
 * does, and keeps the lines it prints.
 */
public final class StandInServer implements Closeable {
    private final Process process;
    private final List<String> output = new CopyOnWriteArrayList<>();
    private final int port;

    /**
     * @param agentPackage the agent package that the server sends, or none.
     */
    public StandInServer(String... agentPackage) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "stubs/DeploymentServer.java", "0"));
        command.addAll(Arrays.asList(agentPackage));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        if (first == null || !first.startsWith("listening on 127.0.0.1:")) {
            process.destroy();
            throw new IOException("The stand-in server did not start: " + first);
        }
        port = Integer.parseInt(first.substring(first.lastIndexOf(':') + 1));
        Thread reader = new Thread(() -> {
            try {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    output.add(line);
                }
            } catch (IOException e) {
                // the server has stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Types a command on the server's standard input.
     */
    public void command(String line) throws IOException {
        process.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().flush();
    }

    public String getAddress() {
        return "127.0.0.1:" + port;
    }

    /**
     * @return how many lines starting with the text the server has received.
     */
    public int received(String start) {
        int count = 0;
        for (String line : output) {
            count += line.startsWith("<- " + start) ? 1 : 0;
        }
        return count;
    }

    public List<String> getOutput() {
        return output;
    }

    @Override
    public void close() {
        process.destroy();
    }

    /**
     * Runs the main looper until the condition holds, for a minute at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
