/*
 * Controls GPS on a Samsung MDM 3 device through LocationPolicy, reaching the GPS methods by
 * reflection. The constructor looks up all three methods once. setGpsEnabled and blockGpsChange
 * then invoke them on the injected policy and log the boolean outcome. If a lookup fails, the
 * Method fields from that point on stay null, so later invocations throw inside their try blocks
 * and end as logged errors instead of propagating.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.samsungmdm3;

import android.app.enterprise.LocationPolicy;

import java.lang.reflect.Method;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.CommandDispatcher;
import net.quaritor.mobicontrol.logging.DeviceSettingCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.hardware.gps.GpsManager;
import net.quaritor.mobicontrol.vendor.DeviceModel;

public class SamsungMdmV3GpsManager implements GpsManager {
    private final LocationPolicy policy;

    private final Logger logger;

    /**
     * Each field stays null if getMethod fails at or before its own lookup; for example, a missing
     * setGPSStateChangeAllowed leaves all three null.
     */
    private Method setGpsStateChangeAllowedMethod;
    private Method isGpsStateChangeAllowedMethod;
    private Method startGpsMethod;

    @Inject
    private CommandDispatcher publisher;

    /**
     * Creates instance of SamsungMdmV3GpsManager
     *
     * @param policy MDM 3 location policy.
     */
    @Inject
    public SamsungMdmV3GpsManager(final LocationPolicy policy, final Logger logger) {
        this.policy = policy;
        this.logger = logger;

        // These methods only exist on newer MDM versions, so they are looked up by reflection
        try {
            setGpsStateChangeAllowedMethod = LocationPolicy.class.getMethod("setGPSStateChangeAllowed", boolean.class);
            isGpsStateChangeAllowedMethod = LocationPolicy.class.getMethod("isGPSStateChangeAllowed");
            startGpsMethod = LocationPolicy.class.getMethod("startGPS", boolean.class);
        } catch (NoSuchMethodException e) {
            logger.error("[SamsungMdmV3GpsManager] Failed to initialize location policy, probably MDM version is lower than 3", e);
        }
    }

    @Override
    public void setGpsEnabled(boolean enabled) {
        try {
            // The ternary below unboxes the invoke result, so a null return also lands in the
            // catch block.
            Boolean result = (Boolean) startGpsMethod.invoke(policy, enabled);
            logger.info("[SamsungMdmV3GpsManager][allowGps] allowGps " + (result ? "succeeded" : "failed"));
        } catch (Exception e) {
            logger.error("[SamsungMdmV3GpsManager][allowGps] Failed to change GPS state", e);
        }
    }

    @Override
    public void blockGpsChange(boolean block) {
        // The setting command is dispatched before the policy call, so it is sent even when the
        // reflective calls below fail.
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.SAMSUNG_MDM3, "DisableGpsStateChange", block));
        try {
            // The policy takes an "allowed" flag, so block=true is passed as false.
            boolean setGpsStateChangeAllowedOperationResult = (Boolean) setGpsStateChangeAllowedMethod.invoke(policy, !block);
            // Reads the state back after the write so the log shows the effective value, not just
            // the setter's return.
            boolean isGpsStateChangeAllowedOperationResult = (Boolean) isGpsStateChangeAllowedMethod.invoke(policy);
            logger.info("[SamsungMdmV3GpsManager][allowGps] setGPSStateChangeAllowed " + (setGpsStateChangeAllowedOperationResult ? "succeeded" : "failed")
                    + ", state change allowed: " + isGpsStateChangeAllowedOperationResult);
        } catch (Exception e) {
            logger.error("[SamsungMdmV3GpsManager][blockGpsChange] Failed to block GPS change", e);
        }
    }
}
