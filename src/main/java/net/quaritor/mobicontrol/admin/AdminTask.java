package net.quaritor.mobicontrol.admin;

import net.quaritor.mobicontrol.pipeline.PipelineTask;

/**
 * Runs a task on the pipeline in an {@link AdminContext}.
 */
public class AdminTask<E extends Exception> extends PipelineTask<Void, E> {
    private final PipelineTask<?, E> task;

    public AdminTask(PipelineTask<?, E> task, AdminContext context) {
        this.task = task;
    }

    @Override
    protected void executeInternal() throws E {
        task.execute();
    }
}
