/*
 * Registers ELM snapshot reporting, but only for the Samsung vendor and the three device models
 * listed in the annotations.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.BaseModule;
import net.quaritor.mobicontrol.module.ModuleName;
import net.quaritor.mobicontrol.module.SupportedModels;
import net.quaritor.mobicontrol.module.SupportedVendors;
import net.quaritor.mobicontrol.vendor.DeviceModel;
import net.quaritor.mobicontrol.vendor.Vendor;

@SupportedModels(models = {DeviceModel.SAMSUNG_MDM4, DeviceModel.SAMSUNG_MDM401, DeviceModel.SAMSUNG_MDM5})
@SupportedVendors(vendors = Vendor.SAMSUNG)
@ModuleName(name = "samsung-elm-compatibility")
public class SamsungElmCompatibilityModule extends BaseModule {
    
    @Override
    protected void configure() {
        // Binds under ElmSnapshotItem.NAME, so the binding key matches the key the item writes.
        // Singleton scope gives one shared instance per injector.
        getSnapshotItemBinder().addBinding(ElmSnapshotItem.NAME).to(ElmSnapshotItem.class).in(Singleton.class);
    }
}
