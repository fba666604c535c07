package net.quaritor.mobicontrol.storage;

/**
 * StorageRelocator derives this once, from an ls -l scan in its constructor, and never recomputes
 * it for that instance.
 */
public enum PersistenceStatus {

    /**
     * New agent installation, no persistent data was found on the storage.
     */
    NEW_AGENT_INSTANCE,

    /**
     * Upgrade from non persistent storage. Requires moving the data to the persistent storage and restoring it, then
     * clean up.
     */
    DATA_PERSISTENCE_REQUIRED,

    /**
     * Persistence set up already completed. That is a normal mode of work.
     */
    DATA_PERSISTENCE_DONE,

    /**
     * Persistence storage set up is partially correct: an excluded folder is linked into the persistent storage.
     * Requires moving it back and clean up.
     */
    DATA_MAINTENANCE_REQUIRED
}
