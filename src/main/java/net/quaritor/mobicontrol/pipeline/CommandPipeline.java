package net.quaritor.mobicontrol.pipeline;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the agent's commands one after another, in the order given, on its own thread. The caller
 * returns at once; a task's failure is logged and does not stop the tasks after it.
 */
@Singleton
public class CommandPipeline {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CommandPipeline");
        thread.setDaemon(true);
        return thread;
    });
    private final Logger logger;

    @Inject
    public CommandPipeline(Logger logger) {
        this.logger = logger;
    }

    public void execute(final PipelineTask<?, ?> task) {
        executor.execute(() -> {
            try {
                task.execute();
            } catch (Exception e) {
                logger.error("[CommandPipeline][execute] task failed", e);
            }
        });
    }
}
