package net.quaritor.mobicontrol.storage.task;

/**
 * Storage task of the application's own sandbox: the storage already lies there, so nothing is moved.
 */
public class SandboxStorageTask {
}
