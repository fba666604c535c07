package net.quaritor.mobicontrol.storage;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.storage.task.StorageTask;
import net.quaritor.mobicontrol.storage.task.StorageTaskWrapper;

/**
 * Runs storage relocation, when needed, before the wrapped task.
 */
public class RelocateStorageTask extends StorageTaskWrapper {
    private final StorageTask task;
    private final StorageRelocator storage;

    /**
     * Initializes a new instance of the {@link RelocateStorageTask}.
     *
     * @param task    the task to complete.
     * @param storage the storage relocator.
     */
    @Inject
    public RelocateStorageTask(StorageTask task, StorageRelocator storage) {
        super(task);

        this.task = task;
        this.storage = storage;
    }

    @Override
    protected void execute() {
        // Relocation must finish first so the task sees the final folder layout; the task runs
        // whether or not relocation happened.
        if (storage.needsRelocation()) {
            storage.relocateStorage();
        }

        task.run();
    }
}
