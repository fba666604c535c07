package net.quaritor.comm.communication.connection;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.quaritor.comm.deployment.DeploymentServerList;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The connection to the management server: one TCP session at a time, one UTF-8 text line per
 * message. Opening, reading and writing do network I/O, so they run off the main thread.
 */
@Singleton
public class Connector {
    private static final int CONNECT_TIMEOUT = 10000;

    private final Logger logger;
    private final Object writeLock = new Object();
    private volatile Socket socket;
    private volatile BufferedReader reader;
    private volatile Writer writer;

    @Inject
    public Connector(Logger logger) {
        this.logger = logger;
    }

    /**
     * Connects to the first of the servers that answers.
     *
     * @throws IOException the last server's failure, when none answers.
     */
    public void open(DeploymentServerList servers) throws IOException {
        IOException failure = new IOException("No deployment server");
        for (InetSocketAddress server : servers) {
            Socket candidate = new Socket();
            try {
                candidate.connect(new InetSocketAddress(server.getHostString(), server.getPort()), CONNECT_TIMEOUT);
                reader = new BufferedReader(new InputStreamReader(candidate.getInputStream(), StandardCharsets.UTF_8));
                writer = new OutputStreamWriter(candidate.getOutputStream(), StandardCharsets.UTF_8);
                socket = candidate;
                logger.info("[Connector][open] connected to %s", server);
                return;
            } catch (IOException e) {
                candidate.close();
                logger.warn("[Connector][open] %s: %s", server, e.getMessage());
                failure = e;
            }
        }
        throw failure;
    }

    public boolean isOpen() {
        Socket current = socket;
        return current != null && !current.isClosed();
    }

    public void writeLine(String line) throws IOException {
        openSocket();
        synchronized (writeLock) {
            writer.write(line + '\n');
            writer.flush();
        }
    }

    /**
     * @param timeout how long to wait for the line in milliseconds, 0 for no limit.
     * @return the server's next line, or null once the server has closed the connection.
     */
    public String readLine(int timeout) throws IOException {
        openSocket().setSoTimeout(timeout);
        return reader.readLine();
    }

    private Socket openSocket() throws IOException {
        Socket current = socket;
        if (current == null || current.isClosed()) {
            throw new IOException("Not connected to the server");
        }
        return current;
    }

    public void close() {
        Socket current = socket;
        socket = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                logger.warn("[Connector][close] %s", e.getMessage());
            }
        }
    }
}
