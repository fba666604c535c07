package net.quaritor.mobicontrol.transfer;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quaritor.comm.communication.connection.Connector;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Moves the outgoing messages to the server on its own thread, in the order they are handed over.
 * A message that could not be written stays queued for the next flush, which sends it, or drops it
 * when the queue is to be cleared; a message handed over before the flush is written first.
 */
@Singleton
public class TransferController {
    private final Queue<String> queue = new ConcurrentLinkedQueue<>();
    private final ExecutorService transfer = Executors.newSingleThreadExecutor(
            new ThreadFactoryBuilder().setNameFormat("transfer").setDaemon(true).build());
    private final Connector connector;
    private final Logger logger;
    private volatile boolean clearQueue;

    @Inject
    public TransferController(Connector connector, Logger logger) {
        this.connector = connector;
        this.logger = logger;
    }

    public void setClearQueue(boolean clearQueue) {
        this.clearQueue = clearQueue;
    }

    public void flush() throws IOException {
        checkConnected();
        boolean clear = clearQueue;
        transfer.execute(() -> {
            if (clear) {
                queue.clear();
            }
            writeQueue();
        });
    }

    public void send(String line) throws IOException {
        checkConnected();
        transfer.execute(() -> {
            queue.add(line);
            writeQueue();
        });
    }

    private void checkConnected() throws IOException {
        if (!connector.isOpen()) {
            throw new IOException("Not connected to the server");
        }
    }

    private void writeQueue() {
        for (String line = queue.peek(); line != null; line = queue.peek()) {
            try {
                connector.writeLine(line);
            } catch (IOException e) {
                logger.warn("[TransferController][writeQueue] kept for the next flush: %s", e.getMessage());
                return;
            }
            queue.poll();
        }
    }
}
