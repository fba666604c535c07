package net.quaritor.mobicontrol.pipeline;

/**
 * A unit of work that {@link CommandPipeline} runs.
 *
 * @param <R> the task's result type
 * @param <E> the exception that the task may throw
 */
public abstract class PipelineTask<R, E extends Exception> {

    protected abstract void executeInternal() throws E;

    /**
     * Runs the task in the calling thread.
     */
    public final void execute() throws E {
        executeInternal();
    }
}
