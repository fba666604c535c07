package net.quaritor.mobicontrol.discovery;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

/**
 * Finds out what this app is and which agent is on the device. The agent is the app of the agent's
 * package; the same app under any other package is the installer, which installs that agent.
 */
public class DiscoveryManager {
    private static final String AGENT_PACKAGE_NAME = "net.quaritor.mobicontrol";

    private final Context context;

    @Inject
    public DiscoveryManager(Context context) {
        this.context = context;
    }

    public boolean isInstaller() {
        return !AGENT_PACKAGE_NAME.equals(getPackageName());
    }

    public boolean isInstallerApplication() {
        return isInstaller();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getAgentPackageName() {
        return AGENT_PACKAGE_NAME;
    }

    public boolean isAgentInstalled() {
        return getAgentInfo() != null;
    }

    /**
     * @return true when the installer finds the agent already on the device.
     */
    public boolean isAnotherAgentInstalled() {
        return isInstaller() && isAgentInstalled();
    }

    public String getAnotherAgentName() {
        ApplicationInfo info = getAgentInfo();
        return info == null ? null : String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    private ApplicationInfo getAgentInfo() {
        try {
            return context.getPackageManager().getApplicationInfo(AGENT_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
