/*
 * Guice module that keeps everything the base StorageModule binds and adds a @StoragePath string
 * pointing at the app's own database folder. It also makes SandboxStorageTask and SettingsStorage
 * singletons.
 */
package net.quaritor.mobicontrol.storage;

import android.content.Context;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.DefaultModule;
import net.quaritor.mobicontrol.module.ModuleName;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.storage.task.SandboxStorageTask;

/**
 * {@link StorageModule} using application context.
 */
@DefaultModule(value = true)
@ModuleName(value = "storage")
public class ContextStorageModule extends StorageModule {
    private final Context context;

    /**
     * Initializes a new instance of the {@link ContextStorageModule}.
     *
     * @param context the application context.
     */
    public ContextStorageModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        super.configure();

        // getDatabasePath("settings") resolves a file inside the app's database folder without
        // needing it to exist, and getParent strips the file name, so the storage path is the
        // database folder itself.
        bind(String.class).annotatedWith(StoragePath.class).toInstance(context.getDatabasePath("settings").getParent());

        bind(SandboxStorageTask.class).in(Singleton.class);
        bind(SettingsStorage.class).in(Singleton.class);
    }
}
