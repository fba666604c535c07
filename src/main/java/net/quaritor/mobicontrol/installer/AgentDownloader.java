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

import net.quaritor.mobicontrol.discovery.DiscoveryManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.transfer.TransferController;
import net.quaritor.mobicontrol.ui.BaseInstallerActivityController;

/**
 * Receives the agent's package that the server offers the installer, into the installer's download
 * folder, and tells the bus how far it is: installer.progress_bar_start (totalBlocks) when offered,
 * one block_transfered per block (current_block) and
 * AGENT_UPGRADE at the end ("end", or "failed" when the package could not be written).
 * <p>
 * The server offers the package by {@code AGENT <blocks> <file name>}; once {@link #download()} has
 * answered {@code AGENT_GET}, it sends {@code BLOCK <number> <Base64 data>} for the blocks 1 to the
 * last, then {@code AGENT_END}.
 */
@Singleton
public class AgentDownloader {
    private final Context context;
    private final DiscoveryManager discoveryManager;
    private final TransferController transferController;
    private final MessageBus messageBus;
    private final Logger logger;
    private String fileName;
    private File file;
    private OutputStream out;

    @Inject
    public AgentDownloader(Context context, DiscoveryManager discoveryManager, TransferController transferController,
                           MessageBus messageBus, Logger logger) {
        this.context = context;
        this.discoveryManager = discoveryManager;
        this.transferController = transferController;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    /**
     * @return whether the line belongs to the agent's download.
     */
    public synchronized boolean onServerLine(String line) {
        String[] words = line.split(" ", 3);
        try {
            switch (words[0]) {
                case "AGENT":
                    offered(Integer.parseInt(words[1]), new File(words[2]).getName());
                    return true;
                case "BLOCK":
                    if (out != null) {
                        out.write(Base64.decode(words[2], Base64.DEFAULT));
                        transferred(Long.parseLong(words[1]));
                    }
                    return true;
                case "AGENT_END":
                    if (out != null) {
                        close();
                        messageBus.sendMessage(Message.create("net.quaritor.mobicontrol.AGENT_UPGRADE", "end"));
                    }
                    return true;
                default:
                    return false;
            }
        } catch (IOException | RuntimeException e) {
            logger.error("[AgentDownloader][onServerLine] the agent's package could not be received", e);
            fail();
            return true;
        }
    }

    /**
     * Asks the server for the offered package's blocks, written over any earlier download.
     */
    public synchronized void download() {
        try {
            close();
            file = new File(context.getDir(BaseInstallerActivityController.DOWNLOAD_FOLDER, Context.MODE_PRIVATE), fileName);
            out = new FileOutputStream(file);
            transferController.send("AGENT_GET");
        } catch (IOException | RuntimeException e) {
            logger.error("[AgentDownloader][download] the agent's package could not be asked for", e);
            fail();
        }
    }

    private void offered(int blocks, String name) {
        if (discoveryManager.isInstaller()) {
            fileName = name;
            logger.info("[AgentDownloader][offered] %s, %s blocks", name, blocks);
            Bundle data = new Bundle();
            data.putInt("totalBlocks", blocks);
            messageBus.sendMessage(Message.create("net.quaritor.mobicontrol.installer.progress_bar_start", "apply", data));
        }
    }

    private void transferred(long block) {
        Bundle data = new Bundle();
        data.putLong("current_block", block);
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
