/*
 * Guice module used for Motorola devices under the "hardware" module name. It keeps
 * HardwareModule's bindings and adds singleton bindings of StorageInfo to GenericStorageInfo and
 * DeviceHardwareInfo to MotorolaHardwareInfo.
 */
package net.quaritor.mobicontrol.hardware;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.vendor.Vendor;
import net.quaritor.mobicontrol.module.ModuleName;
import net.quaritor.mobicontrol.module.SupportedVendors;

/**
 * Motorola specific Hardware module
 */
@SupportedVendors(Vendor.MOTOROLA)
@ModuleName("hardware")
public class MotorolaHardwareModule extends HardwareModule {

    @Override
    protected void configure() {
        super.configure();
        bind(StorageInfo.class).to(GenericStorageInfo.class).in(Singleton.class);
        bind(DeviceHardwareInfo.class).to(MotorolaHardwareInfo.class).in(Singleton.class);
    }
}
