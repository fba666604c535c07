package net.quaritor.mobicontrol.storage;

import net.quaritor.mobicontrol.module.BaseModule;

/**
 * Binds what the agent's storage needs; subclasses bind the {@link StoragePath}.
 */
public abstract class StorageModule extends BaseModule {
    @Override
    protected void configure() {
        bind(String.class).annotatedWith(DatabaseName.class).toInstance("settings");
    }
}
