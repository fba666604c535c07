/*
 * Guice module for the storage component, limited by @SupportedVendors to Motorola devices. It
 * binds @StoragePath to a fixed folder under /enterprise. It also makes the persistent storage,
 * storage task, package storage, package installer and persistence handler types singletons, so
 * every injection shares one instance of each.
 */
package net.quaritor.mobicontrol.storage;

import com.google.inject.Singleton;

import java.io.File;

import net.quaritor.mobicontrol.vendor.Vendor;
import net.quaritor.mobicontrol.module.ModuleName;
import net.quaritor.mobicontrol.module.SupportedVendors;
import net.quaritor.mobicontrol.packager.PackageInstaller;
import net.quaritor.mobicontrol.packager.PackageStorage;
import net.quaritor.mobicontrol.persistence.PersistentStorageHandler;
import net.quaritor.mobicontrol.storage.task.PersistentStorageTask;

@SupportedVendors(value = Vendor.MOTOROLA)
@ModuleName(value = "storage")
public class MotorolaStorageModule extends StorageModule {
    @Override
    protected void configure() {
        super.configure();
        // java.io.File normalizes away the trailing slash, giving "/enterprise/usr/mobicontrol".
        // Because this path starts with /enterprise, a StorageRelocator injected with it reports
        // onEnterpriseStorage as true.
        bind(String.class).annotatedWith(StoragePath.class).toInstance(new File("/enterprise/usr/mobicontrol/").getPath());
        bind(PersistentStorage.class).in(Singleton.class);
        bind(PersistentStorageTask.class).in(Singleton.class);
        bind(PackageStorage.class).in(Singleton.class);
        bind(PackageInstaller.class).in(Singleton.class);
        bind(PersistentStorageHandler.class).in(Singleton.class);
    }
}
