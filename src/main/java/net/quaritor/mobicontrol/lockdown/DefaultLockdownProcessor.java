/*
 * Runs lockdown as a payload task and as a message-bus subscriber. doApply checks the MDM license
 * and the enabled flag, refreshes profiles, switches to the default profile and starts or stops
 * speed tracking. Rollback, feature rollback and wipe take lockdown down in different depths, and
 * incoming messages trigger reapply, wipe and profile reloads. The inLockdownMode field is shared
 * by most paths. It decides whether a profile switch is applied in place or lockdown is started
 * from scratch, and it changes only inside a pipeline task queued by setLockdownState.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageFilter;
import net.quaritor.mobicontrol.messagebus.MessageHandler;
import net.quaritor.mobicontrol.messagebus.MessageSubscriber;
import net.quaritor.mobicontrol.pipeline.CommandPipeline;
import net.quaritor.mobicontrol.pipeline.PipelineTask;
import net.quaritor.mobicontrol.payload.PayloadException;
import net.quaritor.mobicontrol.payload.PayloadTask;
import net.quaritor.mobicontrol.payloadregistry.PayloadAction;
import net.quaritor.mobicontrol.payloadregistry.PayloadRegistry;
import net.quaritor.mobicontrol.payloadregistry.PayloadType;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptQualifier;
import net.quaritor.mobicontrol.license.MdmLicenseState;
import net.quaritor.mobicontrol.lockdown.speed.SpeedLbsClient;
import net.quaritor.mobicontrol.lockdown.speed.SpeedLbsClientFactory;
import net.quaritor.mobicontrol.lockdown.speed.SpeedListener;
import net.quaritor.mobicontrol.lockdown.speed.SpeedTracker;
import net.quaritor.mobicontrol.storage.StoragePaths;

/**
 * Default implementation of {@link LockdownProcessor}.
 */
@MessageSubscriber
@Singleton
public class DefaultLockdownProcessor extends PayloadTask implements SpeedListener, LockdownProcessor {

    final LockdownStorage lockdownStorage;
    private final SpeedTracker speedTracker;
    private final SpeedLbsClientFactory speedClientFactory;
    private final CommandPipeline pipeline;
    private final MessageBus messageBus;
    private final ProfileStore profileStore;
    private final ProfileApplier profileApplier;
    private final LockdownState lockdownState;
    private final StoragePaths storagePaths;
    private final ScriptExecutor scriptExecutor;
    private final PayloadRegistry payloadRegistry;
    
    private final Logger logger;
    private final MdmLicenseState licenseState;

    /**
     * Written only by setInLockdownMode, which setLockdownState runs as a pipeline task rather
     * than calling it directly.
     */
    private boolean inLockdownMode;

    /**
     * Constructor.
     *
     * @param lockdownStorage           provides access to lockdown storage
     * @param speedTracker              provides access to speed tracker
     * @param speedClientFactory        creates the speed tracker's clients
     * @param context                   the {@code AdminContext}
     * @param pipeline                  provides access to command pipeline
     * @param messageBus                provides access to message bus
     * @param profileStore              provides access to the current profile storage
     * @param profileApplier            applies and reverts profiles
     * @param lockdownState             provides access to lockdown state
     * @param storagePaths             the {@code StoragePaths}
     * @param scriptExecutor            interface to executing the script
     * @param licenseState              provides MDM license state
     * @param payloadRegistry           Payload task registry
     * @param logger                    the {@code Logger}
     */
    @Inject
    public DefaultLockdownProcessor(LockdownStorage lockdownStorage, SpeedTracker speedTracker, SpeedLbsClientFactory speedClientFactory,
                                    AdminContext context, CommandPipeline pipeline, MessageBus messageBus, ProfileStore profileStore, ProfileApplier profileApplier,
                                    LockdownState lockdownState, StoragePaths storagePaths, @ScriptQualifier ScriptExecutor scriptExecutor,
                                    MdmLicenseState licenseState, PayloadRegistry payloadRegistry, Logger logger) {
        super(context, pipeline, payloadRegistry);
        this.lockdownStorage = lockdownStorage;
        this.speedTracker = speedTracker;
        this.speedClientFactory = speedClientFactory;
        this.pipeline = pipeline;
        this.messageBus = messageBus;
        this.profileStore = profileStore;
        this.profileApplier = profileApplier;
        this.lockdownState = lockdownState;
        this.storagePaths = storagePaths;
        this.scriptExecutor = scriptExecutor;
        this.payloadRegistry = payloadRegistry;
        this.logger = logger;
        this.licenseState = licenseState;
    }

    @MessageHandler(filters = {@MessageFilter(namespace = "net.quaritor.mobicontrol.agentWipe")})
    @Override
    public void wipe() throws PayloadException {
        // The body only delegates, so this override exists to attach the agent-wipe message
        // handler to the inherited wipe.
        super.wipe();
    }

    @MessageHandler(filters = {
            @MessageFilter(namespace = "net.quaritor.mobicontrol.service.startup"),
            @MessageFilter(namespace = "net.quaritor.mobicontrol.feature", action = "apply"),
            @MessageFilter(namespace = "net.quaritor.mobicontrol.customattr.UPDATE")})
    @Override
    public void reapplyLockdown() throws PayloadException {
        // Re-applies lockdown on service startup, feature apply or custom attribute update.
        if (isLockdownEnabled()) {
            // Nothing happens while lockdown is disabled in storage, so none of these three
            // messages can turn lockdown on by itself.
            apply();
        }
    }

    @MessageHandler(filters = {
            @MessageFilter(namespace = "net.quaritor.mobicontrol.feature", action = "rollback")})
    @Override
    public void onFeatureRollback() throws LockdownException {
        // Stops speed tracking before reverting the policy. Unlike doRollback, this never clears
        // the enabled flag in storage, so a later reapplyLockdown can bring lockdown back.
        PipelineTask<Void, LockdownException> task = new PipelineTask<Void, LockdownException>() {

            @Override
            protected void executeInternal() {
                stopSpeedTracking();
                rollbackLockdownPolicy();
            }
        };

        // Wrapped in an AdminTask carrying this task's admin context before it goes to the
        // pipeline.
        pipeline.execute(new AdminTask(task, getAdminContext()));
    }

    @Override
    public boolean isLockdownEnabled() {
        return lockdownStorage.isLockdownEnabled();
    }

    @Override
    public void startLockdown() throws LockdownException {
        logger.info("[LockdownProcessor][startLockdown]");
        LockdownProfile currentProfile = profileStore.getCurrentProfile();
        // Precondition: profileStore must already hold a current profile. doSwitchProfile sets it
        // before it reaches here through applyLockdown.
        if (currentProfile == null) {
            throw new LockdownException("No current lockdown profile");
        }

        // Notifies the UI that the agent is active.
        messageBus.send(Message.create("net.sotimobicontrol.ui.AGENT_ACTIVE"));

        // A profile that fails to apply is only logged. The state is still activated and the
        // lockdown flag still set below.
        try {
            profileApplier.applyProfile(currentProfile);
        } catch (LockdownException e) {
            logger.error("[LockdownProcessor][startLockdown] exception", e);
        }

        // Activation and the queued mode change both happen even when applyProfile threw.
        lockdownState.activate();
        setLockdownState(true);
        logger.info("[DefaultLockdownProcessor][startLockdown] Finished");
    }

    @Override
    public void switchProfile(final LockdownProfile profile, final String scriptName) throws LockdownException {
        // profile must not be null, since getId is called here before anything is queued. doApply
        // passes getDefaultProfile straight through.
        logger.info("[LockdownProcessor][switchProfile] Switching profile to %s", profile.getId());

        // The switch itself runs on the command pipeline through doSwitchProfile.
        pipeline.execute(new PipelineTask<Void, LockdownException>() {
            @Override
            protected void executeInternal() throws LockdownException {
                doSwitchProfile(profile, scriptName);
            }
        });
    }

    @Override
    public void registerRollbackAction() throws PayloadException {
        // Registers, under the Lockdown payload type, an action that calls the inherited rollback.
        payloadRegistry.register(PayloadType.Lockdown, new PayloadAction() {
            @Override
            public void run() throws PayloadException {
                rollback();
            }
        });
    }

    @Override
    public boolean isLockdownActive() {
        return lockdownStorage.isLockdownActive();
    }

    @Override
    protected PayloadType getPayloadType() {
        return PayloadType.Lockdown;
    }

    @Override
    protected void doApply() throws PayloadException {
        try {
            // The license is checked before the enabled flag. Either failure throws with the
            // "lockdown" key before any profile or speed-tracking work is done.
            if (!licenseState.isLicenseActivated()) {
                logger.info("[LockdownProcessor][doApply] failed - Mdm license required");
                throw new PayloadException("lockdown", "MDM license required");
            }

            if (!isLockdownEnabled()) {
                logger.info("[LockdownProcessor][doApply] Lockdown is not configured or disabled");
                throw new PayloadException("lockdown", "Lockdown is not configured");
            }

            // Refreshed first so the default profile read on the next line comes from freshly
            // loaded data.
            profileStore.refresh();
            // An empty script name makes doSwitchProfile skip the script step.
            switchProfile(profileStore.getDefaultProfile(), "");
            startOrStopSpeedTracking();
        } catch (LockdownException e) {
            // Any LockdownException from the steps above reaches callers only as a
            // PayloadException.
            throw new PayloadException("lockdown", e);
        }

    }

    @Override
    protected void doRollback() throws PayloadException {
        // Full teardown. stopLockdown also sets the enabled flag to false, so reapplyLockdown
        // stays inert until lockdown is enabled again.
        stopSpeedTracking();
        stopLockdown();
    }

    /**
     * Starts lockdown only while it is enabled in storage. Of all possible failures, only a
     * NumberFormatException is handled here.
     */
    protected void applyLockdown() throws LockdownException {
        try {
            if (isLockdownEnabled()) {
                startLockdown();
            }
        } catch (NumberFormatException e) {
            logger.debug(String.format("[%s][applyLockdown] - Error applying lockdown, err=%s", getClass(), e));
            // On a NumberFormatException, lockdown is stopped and disabled in storage instead of
            // being left half-applied.
            stopLockdown();
            lockdownStorage.setLockdownEnabled(false);
        }
    }

    @Override
    protected void doWipe() throws PayloadException {
        // Rolls back first, then queues the storage clear as a separate pipeline task.
        doRollback();
        pipeline.execute(new PipelineTask<Void, MobiControlException>() {

            @Override
            protected void executeInternal() {
                lockdownStorage.clear();
            }
        });
    }

    /**
     * A null name is logged and skipped. Otherwise the script is resolved by name inside the
     * script directory from storagePaths.
     */
    private void runScript(final String scriptName) {
        logger.info("[SpeedLbsProviderClient][executeScript] - begin - %s", scriptName);
        if (scriptName == null) {
            logger.error("[SpeedLbsProviderClient][executeScript] - script name is null.");
        } else {
            logger.error("[SpeedLbsProviderClient][executeScript] - executing script.");
            final File scriptFile = new File(storagePaths.getScriptDirectory(), scriptName);
            scriptExecutor.execute(scriptFile);
        }
        logger.info("[SpeedLbsProviderClient][executeScript] - end");
    }

    /**
     * The current profile is stored first in every case, so the startLockdown reached through
     * applyLockdown reads this profile. In lockdown mode the profile is swapped in place, refresh
     * messages are sent and the script runs if its name is non-empty. Otherwise lockdown is
     * started and the script name is ignored. For example, doApply passes "", so no script runs on
     * apply.
     */
    final void doSwitchProfile(LockdownProfile profile, String scriptName) throws LockdownException {
        logger.info("[LockdownProcessor][doSwitchProfile] Switching profile to %s", profile.getId());

        profileStore.setCurrentProfile(profile);

        if (inLockdownMode) {
            profileApplier.switchProfile(profile);
            sendRefreshBroadcasts();

            if (!TextUtils.isEmpty(scriptName)) {
                runScript(scriptName);
            }
        } else {
            applyLockdown();
        }
    }

    private void sendRefreshBroadcasts() {
        Bundle bundle = new Bundle();
        // Marks the menu refresh as automatic through the "auto" extra. The second message
        // triggers autolaunch activation.
        bundle.putBoolean("auto", true);
        messageBus.send(Message.create("net.quaritor.mobicontrol.lockdown.menu.refresh", "", bundle));
        messageBus.send(Message.create("net.quaritor.mobicontrol.lockdown.autolaunch", "activate_auto_lunch"));
    }

    private void startOrStopSpeedTracking() {
        // The storage flag decides the action on each apply, so disabling tracking in settings
        // stops it on the next apply.
        if (lockdownStorage.isSpeedTrackingEnabled()) {
            logger.info("[LockdownProcessor][doApply] Starting speed tracking");
            startSpeedTracking();
        } else {
            logger.info("[LockdownProcessor][doApply] Stopping speed tracking");
            stopSpeedTracking();
        }
    }

    private void stopLockdown() {
        logger.info("[DefaultLockdownProcessor][stopLockdown] Started");
        
        // The revert has to run before the flag is cleared. rollbackLockdownPolicy checks
        // isLockdownEnabled, so with inLockdownMode false, clearing the flag first would skip the
        // revert.
        rollbackLockdownPolicy();
        lockdownStorage.setLockdownEnabled(false);
        
        logger.info("[DefaultLockdownProcessor][stopLockdown] Finished");
    }

    final void rollbackLockdownPolicy() {
        logger.info("[DefaultLockdownProcessor][rollbackLockdownPolicy]");
        // The revert runs when either source says lockdown is on. With both false the method does
        // nothing, so repeated calls are harmless.
        if (inLockdownMode || isLockdownEnabled()) {
            profileApplier.revertProfile(profileStore.getCurrentProfile());
            lockdownState.deactivate();
            setLockdownState(false);
        }
    }

    private void setLockdownState(final boolean active) {
        logger.info("[DefaultLockdownProcessor][updateLockdownState] inLockdownMode: %s", active);

        // The mode flag and the start or finish broadcast change inside a pipeline task, not on
        // the caller's thread of control.
        pipeline.execute(new PipelineTask<Void, LockdownException>() {
            @Override
            protected void executeInternal() {
                setInLockdownMode(active);
            }
        });
    }

    final void setInLockdownMode(boolean inLockdown) {
        // The flag is set before broadcasting. The "start" action on this namespace is what
        // LockdownStartReceiver acts on.
        inLockdownMode = inLockdown;
        if (inLockdown) {
            startLockdownBroadcast();
        } else {
            finishLockdownBroadcast();
        }
    }

    private void startLockdownBroadcast() {
        messageBus.send(Message.create("net.quaritor.mobicontrol.lockdown", "start"));
    }

    private void finishLockdownBroadcast() {
        messageBus.send(Message.create("net.quaritor.mobicontrol.lockdown", "finish"));
    }

    private void startSpeedTracking() {
        // A new client is created on each start, with this processor as its SpeedListener.
        SpeedLbsClient speedClient = speedClientFactory.create();
        speedClient.setListener(this);

        speedTracker.start(speedClient);
    }

    final void stopSpeedTracking() {
        speedTracker.stop();
    }

    @MessageHandler(filters = {@MessageFilter(namespace = "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED")})
    private void onPackageInstalled(final Message message) {
        // The original system broadcast Intent is carried as a parcelable under
        // "broadcast_message".
        final Intent packageIntent = message.getData().getParcelable("broadcast_message");

        final Uri data = packageIntent.getData();
        // For a package URI such as "package:com.example.app", this yields "com.example.app".
        final String packageName = data.getSchemeSpecificPart();

        // Only replaced packages matter, and only while in lockdown mode. Fresh installs and
        // anything outside lockdown are ignored.
        if (inLockdownMode && packageIntent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            final LockdownProfile profile = profileStore.getCurrentProfile();

            if (profile != null) {
                for (LockdownAppEntry entry : profile.getAppEntries()) {
                    // This is a substring match: an entry "com.example.app" matches the package
                    // "com.example". The store is reloaded once for every matching entry.
                    if (entry.getPackageName().contains(packageName)) {
                        profileStore.reload();
                    }
                }
            }
        }
    }
}
