package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Minimal implementation of {@link DeviceAdministrationManager} for the device-info provider, until
 * the admin issue's Plus30DeviceAdministrationManager implements the interface: the agent's admin
 * is any active admin component of the agent's package.
 */
public class MinimalDeviceAdministrationManager implements DeviceAdministrationManager {
    private final Context context;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public MinimalDeviceAdministrationManager(Context context) {
        this.context = context;
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    @Override
    public boolean isAdminActive() {
        return !getAgentAdmins().isEmpty();
    }

    @Override
    public void disableAdmin() throws DeviceAdminException {
        try {
            for (ComponentName admin : getAgentAdmins()) {
                devicePolicyManager.removeActiveAdmin(admin);
            }
        } catch (RuntimeException e) {
            throw new DeviceAdminException(e);
        }
    }

    @Override
    public boolean isDeviceRooted() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    private List<ComponentName> getAgentAdmins() {
        List<ComponentName> agentAdmins = new ArrayList<>();
        List<ComponentName> activeAdmins = devicePolicyManager.getActiveAdmins();
        if (activeAdmins != null) {
            for (ComponentName admin : activeAdmins) {
                if (admin.getPackageName().equals(context.getPackageName())) {
                    agentAdmins.add(admin);
                }
            }
        }
        return agentAdmins;
    }
}
