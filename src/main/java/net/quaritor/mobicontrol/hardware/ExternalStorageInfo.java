/*
 * Reports external storage capacity read from the enterprise DeviceInventory and caches it in
 * fields that the getters return. The values are fetched only inside refreshCapacity, so callers
 * must refresh before the getters mean anything.
 */
package net.quaritor.mobicontrol.hardware;

import android.app.enterprise.DeviceInventory;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.storage.StorageSettings;

import org.jetbrains.annotations.NotNull;

public class ExternalStorageInfo extends GenericStorageInfo {

    /**
     * Stays -1 until refreshCapacity first runs.
     */
    private long availableCapacity = -1;
    private long totalCapacity = -1;

    private final Context context;

    @Inject
    public ExternalStorageInfo(Context context, @NotNull StorageSettings settings) {
        super(settings);
        this.context = context;
    }

    @Override
    public void refreshCapacity() {
        // The base refresh runs first; the capacities read below then replace what these
        // overridden getters report.
        super.refreshCapacity();
        // Fetched on every refresh from the "enterprise_policy" system service and cast to
        // EnterpriseDeviceManager.
        EnterpriseDeviceManager deviceManager = (EnterpriseDeviceManager) context.getSystemService("enterprise_policy");
        DeviceInventory deviceInventory = deviceManager.getDeviceInventory();
        availableCapacity = deviceInventory.getAvailableCapacityExternal();
        totalCapacity = deviceInventory.getTotalCapacityExternal();

        if (totalCapacity == -1) {
            totalCapacity = -1;
        }
        if (availableCapacity == -1) {
            availableCapacity = -1;
        }
    }

    /**
     * Returns total capacity
     */
    @Override
    public long getTotalCapacity() {
        return totalCapacity;
    }

    /**
     * Returns available capacity
     */
    @Override
    public long getAvailableCapacity() {
        return availableCapacity;
    }
}
