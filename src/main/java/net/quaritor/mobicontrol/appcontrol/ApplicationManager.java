package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.ImplementedBy;

/**
 * Acts on the device's installed applications.
 */
@ImplementedBy(GenericApplicationManager.class)
public interface ApplicationManager {
    /**
     * @return whether the application's data was wiped.
     */
    boolean wipeApplicationData(String packageName) throws ManagerGenericException;
}
