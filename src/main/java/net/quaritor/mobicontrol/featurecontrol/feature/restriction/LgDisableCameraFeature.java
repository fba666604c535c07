/*
 * Disables or enables the camera on LG devices through an injected CameraPolicy, which is
 * initialised once when this singleton is built. The feature state is the inverse of the camera's
 * enabled flag, so true means the camera is off. Both the read and the write go through the same
 * CameraPolicy.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.logging.CommandDispatcher;
import net.quaritor.mobicontrol.logging.DeviceSettingCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.policies.CameraPolicy;
import net.quaritor.mobicontrol.vendor.DeviceModel;

import org.jetbrains.annotations.NotNull;

@Singleton
public class LgDisableCameraFeature extends BaseFeature {
    private final CameraPolicy cameraPolicy;

    @Inject
    public LgDisableCameraFeature(
            @NotNull final CameraPolicy cameraPolicy,
            @NotNull final SettingsStorage settingsStorage,
            @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableCamera"), logger);
        this.cameraPolicy = cameraPolicy;
        // Called in the constructor so the policy is ready before any isFeatureEnabled or
        // setFeatureState call on this singleton.
        cameraPolicy.initialize();
    }

    @Override
    public boolean isFeatureEnabled() {
        // Negates the live camera flag; for example, camera enabled true gives feature state
        // false.
        return !cameraPolicy.isCameraEnabled();
    }

    @Override
    public void setFeatureState(final boolean state) throws FeatureException {
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.LG_MDM1, "DisableCamera", !state));
        // Uses the same inverted value as the dispatched command; for example, state true
        // dispatches false and sets camera enabled to false.
        cameraPolicy.setCameraEnabled(!state);
    }
}
