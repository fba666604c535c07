package net.quaritor.mobicontrol.hardware.gps;

import com.google.inject.ImplementedBy;

/**
 * Interface to control gps on the device.
 */
@ImplementedBy(GenericGpsManager.class)
public interface GpsManager {
    /**
     * Set whether user should be able to control state of the feature.
     *
     * @param changeBlocked  if set to {@code true} changing state of the feature won't be allowed.
     */
    void blockGpsChange(boolean changeBlocked);
    
    /**
     * true turns the "gps" location provider on; false turns it off.
     */
    void setGpsEnabled(boolean flag);
}
