/*
 * Tracks which packages the agent installed as managed. An in-memory list is seeded from shared
 * preferences at construction, and every access to the list synchronizes on it. Add and remove
 * change only memory; commitManagedInstalledList must be called to persist them. Reading
 * preferences keeps only packages that are still installed, so stale entries drop out on each
 * read. A PACKAGE_UNINSTALLED message removes the package and commits at once.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageException;
import net.quaritor.mobicontrol.messagebus.MessageFilter;
import net.quaritor.mobicontrol.messagebus.MessageHandler;
import net.quaritor.mobicontrol.messagebus.MessageSubscriber;

import org.jetbrains.annotations.NotNull;

@MessageSubscriber
@Singleton
public class DefaultInstallationInfoManager implements ApplicationInstallationInfoManager {

    /**
     * This is the working copy of the managed set. All access to it locks on the list itself.
     */
    private final List<String> managedAppsList;
    private final Logger logger;
    private final Context context;
    private final MdmInstalledPreference mdmInstalledPreference;
    /**
     * Whether the stored list has been read into memory.
     */
    private boolean loaded;

    @Inject
    public DefaultInstallationInfoManager(@NotNull Context context, @NotNull Logger logger) {
        this.context = context;
        this.logger = logger;

        this.mdmInstalledPreference = new MdmInstalledPreference(context);

        this.managedAppsList = new ArrayList<>();
        // If the preference read fails, the error goes to the logger and the list starts empty
        // instead of failing construction.
        try {
            this.managedAppsList.addAll(this.mdmInstalledPreference.read());
            this.loaded = true;
        } catch (PreferenceAccessException e) {
            this.logger.info("[DefaultInstallationInfoManager] Constructor - error reading from preferences", e);
        }
    }

    public Context getContext() {
        return context;
    }

    protected Logger getLogger() {
        return logger;
    }

    protected boolean isManagedInstalledListEmpty() {
        return managedAppsList.isEmpty();
    }

    @Override
    public boolean isApplicationInstalled(String packageName) {
        boolean isInstalled = false;
        try {
            // The returned name is compared with the requested one; a missing package or a runtime
            // failure leaves the result false.
            String installedPackageName = context.getPackageManager().getPackageInfo(packageName, 0).packageName;
            isInstalled = installedPackageName.equals(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn("[DefaultInstallationInfoManager][isApplicationInstalled] Could not find package: %s", packageName, e);
        } catch (RuntimeException e) {
            logger.warn("[DefaultInstallationInfoManager][isApplicationInstalled] Could not find package: %s", packageName, e);
        }
        return isInstalled;
    }

    @Override
    public List<String> getManagedInstalledList() throws ManagerGenericException {
        List<String> list;
        synchronized (managedAppsList) {
            // A copy is taken under the lock, so callers can iterate or change the result without
            // affecting the shared list.
            list = new LinkedList<String>(managedAppsList);
        }
        // When memory is empty, the stored preference is re-read. The result is a fresh filtered
        // list from storage, not the shared list.
        if (list.isEmpty()) {
            try {
                list = mdmInstalledPreference.read();
            } catch (PreferenceAccessException e) {
                throw new ManagerGenericException("Error getting list of managed installed apps", e);
            }
            synchronized (managedAppsList) {
                // After a failed first read, memory takes the stored list, so that a commit does
                // not write the empty list over it.
                if (!loaded) {
                    managedAppsList.addAll(list);
                    loaded = true;
                }
            }
        }
        return list;
    }

    @Override
    public void addToManagedInstalledList(String packageName) {
        logger.debug("Adding {%s} to managed installed list!", packageName);
        synchronized (managedAppsList) {
            // The contains check keeps entries unique: adding the same package twice leaves one
            // entry.
            if (!managedAppsList.contains(packageName)) {
                managedAppsList.add(packageName);
            }
        }
    }

    @Override
    public void removeFromManagedInstalledList(String packageName) {
        logger.debug("Removing {%s} from managed installed list!", packageName);
        synchronized (managedAppsList) {
            if (managedAppsList.contains(packageName)) {
                managedAppsList.remove(packageName);
            }
        }
    }

    /**
     * The current list is written in full, replacing what is stored. Until this is called, add and
     * remove changes are lost on restart.
     */
    @Override
    public void commitManagedInstalledList() throws ManagerGenericException {
        List<String> list;
        synchronized (managedAppsList) {
            list = new ArrayList<>(managedAppsList);
        }
        try {
            mdmInstalledPreference.write(list);
        } catch (PreferenceAccessException e) {
            throw new ManagerGenericException("Error committing managed list of installed apps", e);
        }
    }

    @MessageHandler(@MessageFilter("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED"))
    public void onPackageUninstalled(Message msg) throws MessageException {
        try {
            // The package name is taken from the "package" key of the message's bundle.
            String packageName = msg.getData().getString("package");
            List<String> installedList = getManagedInstalledList();
            // Removal and commit happen only when the package is on the managed list, so
            // uninstalling an unmanaged app causes no preference write.
            if (!installedList.isEmpty()) {
                if (installedList.contains(packageName)) {
                    removeFromManagedInstalledList(packageName);
                    commitManagedInstalledList();
                }
            }
        } catch (ManagerGenericException e) {
            throw new MessageException(e);
        }
    }

    /**
     * Stored list of managed packages; only entries that are still installed are returned.
     */
    final class MdmInstalledPreference extends BaseListedItemsPreference {

        /**
         * "MdmInstalledApps" names the preference store handed to BaseListedItemsPreference.
         */
        MdmInstalledPreference(@NotNull Context context) {
            super(context, "MdmInstalledApps");
        }

        @Override
        @NotNull
        public synchronized List<String> read() throws PreferenceAccessException {
            SharedPreferences preferences = getSharedPreferences();

            int nrOfItems = getNumItems(preferences);

            List<String> list = new ArrayList<String>(nrOfItems);
            for (int i = 0; i < nrOfItems; i++) {
                try {
                    String packageName = preferences.getString("List_Item" + i, "");
                    if (DefaultInstallationInfoManager.this.isApplicationInstalled(packageName)) {
                        list.add(packageName);
                    }
                } catch (RuntimeException e) {
                    // A runtime failure on any item aborts the whole read; no partial list is
                    // returned.
                    throw new PreferenceAccessException("Error reading from shared preferences", e);
                }
            }
            return list;
        }
    }
}
