package net.quaritor.mobicontrol.installer;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.discovery.DiscoveryManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.BaseInstallerActivityController;

/**
 * Receives the agent's package that the server sends to the installer, into the installer's download
 * folder, and tells the bus how far it is: installer.progress_bar_start (totalBlocks), one
 * block_transfered per block (current_block, total_blocks, state 1 at the last block) and
 * AGENT_UPGRADE at the end ("end", or "failed" when the package could not be written).
 * <p>
 * The server's lines: {@code AGENT <file name> <blocks>}, then {@code BLOCK <number> <Base64 data>}
 * for the blocks 1 to the last, then {@code AGENT_END}.
 */
@Singleton
public class AgentDownloader {
    private static final List<String> LINES = Arrays.asList("AGENT", "BLOCK", "AGENT_END");

    private final Context context;
    private final DiscoveryManager discoveryManager;
    private final MessageBus messageBus;
    private final Logger logger;
    private File file;
    private OutputStream out;
    private long totalBlocks;

    @Inject
    public AgentDownloader(Context context, DiscoveryManager discoveryManager, MessageBus messageBus, Logger logger) {
        this.context = context;
        this.discoveryManager = discoveryManager;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    /**
     * @return whether the line belongs to the agent's download.
     */
    public synchronized boolean onServerLine(String line) {
        String[] words = line.split(" ", 3);
        if (!LINES.contains(words[0])) {
            return false;
        }
        if (!discoveryManager.isInstaller()) {
            return true;
        }
        try {
            if (words[0].equals("AGENT")) {
                start(new File(words[1]).getName(), Integer.parseInt(words[2]));
            } else if (words[0].equals("BLOCK") && out != null) {
                out.write(Base64.decode(words[2], Base64.DEFAULT));
                transferred(Long.parseLong(words[1]));
            } else if (words[0].equals("AGENT_END") && out != null) {
                out.close();
                out = null;
                messageBus.sendMessage(Message.create("net.quaritor.mobicontrol.AGENT_UPGRADE", "end"));
            }
        } catch (IOException | RuntimeException e) {
            logger.error("[AgentDownloader][onServerLine] the agent's package could not be received", e);
            fail();
        }
        return true;
    }

    private void start(String fileName, int blocks) throws IOException {
        close();
        file = new File(context.getDir(BaseInstallerActivityController.DOWNLOAD_FOLDER, Context.MODE_PRIVATE), fileName);
        out = new FileOutputStream(file);
        totalBlocks = blocks;
        logger.info("[AgentDownloader][start] %s, %s blocks", file, blocks);
        Bundle data = new Bundle();
        data.putInt("totalBlocks", blocks);
        messageBus.sendMessage(Message.create("net.quaritor.mobicontrol.installer.progress_bar_start", "apply", data));
    }

    private void transferred(long block) {
        Bundle data = new Bundle();
        data.putLong("current_block", block);
        data.putLong("total_blocks", totalBlocks);
        data.putInt("state", block >= totalBlocks ? 1 : 0);
        messageBus.sendMessage(Message.create("net.quaritor.mobicontrol.block_transfered", "apply", data));
    }

    private void fail() {
        close();
        if (file != null && !file.delete()) {
            logger.warn("[AgentDownloader][fail] %s is left", file);
        }
        messageBus.sendMessage(Message.create("net.quaritor.mobicontrol.AGENT_UPGRADE", "failed"));
    }

    private void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                logger.warn("[AgentDownloader][close] %s", e.getMessage());
            }
            out = null;
        }
    }
}
