/*
 * Asks the user to allow installs from unknown sources during enrollment, and reports the result
 * over MessageBus. onCreate injects dependencies, watches the secure setting
 * install_non_market_apps, and registers for the unregister destination. Cancel and back send a
 * cancel-enrollment message and finish; Settings opens the system security screen. A change to the
 * setting from outside sends a "start" message if installs are now allowed, or a cancel-enrollment
 * "failed" message if not, and then finishes. Receiving the unregister message removes both the
 * observer and the bus listener.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageException;
import net.quaritor.mobicontrol.messagebus.MessageReceiver;

public class UnknownMarketDialogActivity extends Activity implements MessageReceiver
{
    /**
     * The only destination this receiver registers for, and the one receive checks against.
     */
    private static final String[] DESTINATIONS = { "net.quaritor.mobicontrol.unregister.unknown.market" };

    @Inject
    Logger logger;

    @Inject
    MessageBus messageBus;

    private ContentObserver settingsObserver;

    /**
     * Never assigned, so the ContentObserver below gets a null handler and onChange is not posted
     * to any looper thread.
     */
    private Handler handler;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        BaseApplication.getInjector().injectMembers(this);
        // Registered before the layout is set, so setting changes are caught from the very start.
        registerSettingsContentObservers();
        registerListeners();

        setContentView(R.layout.unknown_market);
        final Button cancel = findViewById(R.id.UnknownMarketCancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                terminateUnknownMarket();
            }
        });
        final Button settings = findViewById(R.id.UnknownMarketSettingsBtn);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back is treated the same as the Cancel button.
        terminateUnknownMarket();
    }

    final void terminateUnknownMarket() {
        // sendCancelMessage finishes only when the send succeeds; this finish closes the activity
        // even when the send throws.
        sendCancelMessage();
        finish();
    }

    private void registerSettingsContentObservers() {
        final ContentResolver contentResolver = getContentResolver();
        this.settingsObserver = new ContentObserver(this.handler) {
            // One empty bundle is shared by every message this observer sends.
            final Bundle bundle = new Bundle();
            @Override
            public void onChange(final boolean selfChange) {
                // A change flagged as selfChange is ignored.
                if (!selfChange) {
                    Message message;
                    // Reads the setting fresh at each change, so the message sent always matches
                    // the current value.
                    if (isUnknownMarkedOnInSetup()){
                        logger.info("[UnknownMarketDialogActivity][registerSettingsContentObservers] - settings changed. %s", selfChange);
                        message = new Message("net.quaritor.mobicontrol.unknown.market.selected", "start", bundle);
                    } else {
                        message = new Message("net.quaritor.mobicontrol.cancel_ENROLLMENT", "failed", bundle);
                    }
                    try{
                        messageBus.send(message);
                    } catch(RuntimeException me) {
                        logger.error("[UnknownMarketDialogActivity] error starting unknown market: ", me);
                    }

                    // Finishes whether or not the send succeeded; the observer itself is not
                    // unregistered on this path.
                    finish();
                }
            }
        };
        // false means only this exact URI is watched, not URIs below it.
        contentResolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.INSTALL_NON_MARKET_APPS), false, this.settingsObserver);
    }

    private void unRegisterSettingsContentObservers() {
        final ContentResolver contentResolver = getContentResolver();
        contentResolver.unregisterContentObserver(this.settingsObserver);
        logger.debug("[UnknownMarketDialogActivity][unRegisterSettingsContentObservers] unregister Content Observer ");
    }

    private void sendCancelMessage() {
        final Bundle bundle = new Bundle();
        final Message message = new Message("net.quaritor.mobicontrol.cancel_ENROLLMENT", "failed", bundle);
        try{
            messageBus.send(message);
            logger.debug("[UnknownMarketDialogActivity][sendCancelMessage] Canceled Enrollment.. ");
            // The observer is unregistered only after a successful send; if the send fails it
            // stays registered and the activity is not finished here.
            unRegisterSettingsContentObservers();
            finish();
        } catch(RuntimeException me) {
            logger.error("[UnknownMarketDialogActivity] error starting unknown market: ", me);
        }
    }

    @Override
    public void receive(Message message) throws MessageException {
        if (message.hasDestination("net.quaritor.mobicontrol.unregister.unknown.market")){
            logger.info("[UnknownMarketDialogActivity][receive] - unRegister unknown market Observers");
            unRegisterSettingsContentObservers();
            // This is the only place the bus listener is removed.
            unregisterListeners();
        }
    }

    final boolean isUnknownMarkedOnInSetup() {
        // A missing setting reads as 0, which counts as not allowed; any positive value counts as
        // allowed.
        return Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) > 0;
    }

    private void registerListeners() {
        logger.info("[UnknownMarketDialogActivity][registerListeners] Registering UNREGISTER_UNKNOWN_MARKET listeners");

        for (String destination : DESTINATIONS) {
            messageBus.register(destination, this);
        }
    }

    private void unregisterListeners() {
        logger.error("[UnknownMarketDialogActivity][unregisterListeners] Unregistering UNREGISTER_UNKNOWN_MARKET listeners");
        for (String destination : DESTINATIONS) {
            messageBus.unregister(destination, this);
        }
    }
}
