/*
 * Sends a timed series of progress messages on messageBus that look like an agent download, then
 * runs MdmInstallCommand on an agent package in external storage. startFaking first sends a
 * disconnect message. A background thread then walks a counter from 0 to 800 in steps of 10,
 * posting each progress message through the injected Handler and sleeping between steps. Once the
 * counter reaches the total, that thread installs the package. isFakeRequired always returns
 * false.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.command.MdmInstallCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.v.a;

import org.jetbrains.annotations.NotNull;

/**
 * Imitates a long agent download process (progress bar updates)
 * and then installs the agent from local storage.
 */
public class FakeAgentDownloaderHandler {

    private static final String FAKE_AGENT_PATH = "Scanner/agent.apk";
    private final MdmInstallCommand installCommand;
    private final Context context;
    final Handler handler;
    final Logger logger;
    final MessageBus messageBus;

    /**
     * Milliseconds slept between steps. With total 800 and steps of 10, the thread sleeps 80
     * times, about 1.3 seconds in all.
     */
    private static final int delay = 16;
    /**
     * Number of blocks reported to the progress bar; the counter advances by 10 per step.
     */
    private static final int total = 800;

    @Inject
    public FakeAgentDownloaderHandler(@NotNull final MessageBus messageBus,
                                      @NotNull final Context context,
                                      @NotNull final MdmInstallCommand installCommand,
                                      @NotNull final Handler handler,
                                      @NotNull final Logger logger) {
        this.messageBus = messageBus;
        this.context = context;
        this.installCommand = installCommand;
        this.handler = handler;
        this.logger = logger;
    }

    /**
     * Checks if the imitated long download of the agent is needed
     */
    public boolean isFakeRequired() {
        return false;
    }

    /**
     * start updating progressbar and installation process
     */
    public void startFaking() {
        logger.debug("[FakeAgentDownloaderHandler][startFaking] disconnecting from DS");
        // The disconnect is sent on the calling thread, before the background thread starts.
        messageBus.send("new.soti.mobicontrol.scanner.DISCONNECT_FROM_DS");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs i = 0, 10, …, 800, so only the last step reaches the install branch.
                for (int i = 0; i <= total; i = i + 10) {

                    // A final copy of i is needed for the posted runnable, which runs later on the
                    // Handler's thread after the loop has moved on.
                    final int j = i;
                    // Messages are built and sent on the Handler's thread, not on this background
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (j <= total) {
                                messageBus.sendMessage(createFakeFileNotificationMessage(total, j));
                            }
                        }
                    });

                    if (i < total) {
                        //Sleep just to make pretty progress bar :)
                        try {
                            // An interrupt is logged and the loop continues with the next step, so
                            // it does not end the sequence.
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            logger.debug("[FakeAgentDownloaderHandler][startFaking]InterruptedException %s", e);
                        }

                    } else {
                        // if progressbar has finished, we're installing the agent
                        logger.debug("[FakeAgentDownloaderHandler][createFakeFileNotificationMessage] install fake agent");
                        // Installation runs on the background thread after the runnable for the
                        // final block has been posted. Whether that message has been handled yet
                        // depends on the Handler's queue.
                        installFakeAgent();
                        logger.debug("[FakeAgentDownloaderHandler][createFakeFileNotificationMessage] condition is correct");
                    }


                }
            }

            /**
             * Create Message that imitate working DS
             * if received == 0 - this is first part, we need start showing progress bar
             * if received < total - continue update progressbar
             * if received >= total - this is end of download process and we need hide progress bar
             *
             * @param total
             * @param received
             */

            Message createFakeFileNotificationMessage(int total, int received) {
                // For example, received 0 gives a start message with totalBlocks 800. Received 400
                // gives a block message with current_block 400, total_blocks 800 and state 0, and
                // received 800 gives state 1.
                logger.debug("[FakeAgentDownloaderHandler][createFakeFileNotificationMessage] Received: %d", received);
                Bundle bundle = new Bundle();
                //progress running at start
                if (received == 0) {
                    bundle.putInt("totalBlocks", total);
                    logger.debug("[FakeAgentDownloaderHandler][createFakeFileNotificationMessage] first part come");
                    return Message.create("net.quaritor.mobicontrol.installer.progress_bar_start", "apply", bundle);
                }

                //progress running normaly
                else {
                    // The flag is 1 only when received reaches total, and state copies it as 0 or
                    // 1.
                    int isFinish = (received >= total) ? 1 : 0;
                    bundle.putLong("current_block", received);
                    bundle.putLong("total_blocks", total);
                    bundle.putInt("state", isFinish == 0 ? 0 : 1);
                    return Message.create("net.quaritor.mobicontrol.block_transfered", "apply", bundle);
                }

            }
        }).start();
    }

    /**
     * Regular installation of the agent from the fake agent folder
     */
    final void installFakeAgent() {
        // The installer gets a fixed absolute path, not the one built by getPath.
        String[] strings = {"/sdcard/Scanner/agent.apk"};
        logger.debug("[FakeAgentDownloaderHandler][installFakeAgent] start installation of agent");
        installCommand.execute(strings);
    }

    /**
     * path to stub agent file. Point to the specific folder of our own path
     */
    private String getPath() {
        // The path is built by appending FAKE_AGENT_PATH to the value returned by
        // devicePathInfo.c().
        a devicePathInfo = new a(context, null);
        return new StringBuilder()
                .append(devicePathInfo.c())
                .append(FAKE_AGENT_PATH).toString();
    }


}
