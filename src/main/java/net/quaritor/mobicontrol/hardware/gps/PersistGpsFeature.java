/*
 * Keeps GPS forced on as the "PersistGps" feature. Turning the feature on switches GPS on and then
 * blocks changes through GpsManager; turning it off only lifts the block. When the post_startup
 * lifecycle message arrives, the feature is re-applied through BaseFeature.apply(), and failures
 * are passed back as MessageException.
 */
package net.quaritor.mobicontrol.hardware.gps;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.vendor.DeviceModel;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.CommandDispatcher;
import net.quaritor.mobicontrol.logging.DeviceSettingCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageException;
import net.quaritor.mobicontrol.messagebus.MessageFilter;
import net.quaritor.mobicontrol.messagebus.MessageHandler;
import net.quaritor.mobicontrol.messagebus.MessageReceiver;
import net.quaritor.mobicontrol.settings.SettingsStorage;

@MessageHandler(@MessageFilter("net.quaritor.mobicontrol.lifecycle.post_startup"))
public class PersistGpsFeature extends BaseFeature implements MessageReceiver {
    private final GpsManager gpsManager;
    
    /**
     * Held in memory only, so it reads false on a new instance until setFeatureState runs.
     */
    private boolean gpsEnabled;

    @Inject
    PersistGpsFeature(final SettingsStorage storage, final Logger logger,
                      final GpsManager gpsManager) {
        super(storage, createKey("PersistGps"), logger);
        this.gpsManager = gpsManager;
    }

    @Override
    public boolean isFeatureEnabled() {
        return gpsEnabled;
    }

    @Override
    protected void setFeatureState(final boolean flag) {
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.GENERIC, "PersistGps", flag));
        
        if (flag) {
            // GPS is switched on before the block starts, so the observer registered next guards
            // an enabled state.
            gpsManager.setGpsEnabled(true);
            gpsManager.blockGpsChange(true);
            getLogger().info("[GPS] Forced GPS on");
            gpsEnabled = true;
        } else {
            // GPS is left in whatever state it is in; disabling the feature does not switch it
            // off.
            gpsManager.blockGpsChange(false);
            gpsEnabled = false;
        }
    }

    @Override
    public void receive(final Message message) throws MessageException {
        if (message.matches("net.quaritor.mobicontrol.lifecycle.post_startup")) {
            try {
                apply();
            } catch (FeatureException e) {
                throw new MessageException(e);
            }
        }
    }
}
