/*
 * Dialog telling the admin that lockdown needs a pending action. It closes at once if lockdown is
 * already disabled, and its message text depends on the platform API level. Pressing OK queues a
 * pipeline task that starts lockdown if it is still enabled. Dismissal is handed to a
 * PendingActionDismissListener.
 */
package net.quaritor.mobicontrol.lockdown;

import android.os.Build;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.pipeline.CommandPipeline;
import net.quaritor.mobicontrol.pipeline.PipelineTask;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.MessageBoxDialog;
import net.quaritor.mobicontrol.ui.PolicyDialogActivity;

/**
 * Dialog informing the admin that lockdown has a pending action.
 */
public class GenericLockdownPendingActionActivity extends PolicyDialogActivity {

    /**
     * Compared against Build.VERSION.SDK_INT: levels below 16 get the pre text, and 16 or above
     * get the post text.
     */
    public static final int JELLY_BEAN = 16;

    @Inject
    private CommandPipeline executionPipeline;
    @Inject
    LockdownProcessor lockdownProcessor;
    @Inject
    LockdownStorage lockdownStorage;
    @Inject
    Logger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injected fields stay null until this call, and lockdownStorage is read right after
        // it.
        BaseApplication.getInjector().injectMembers(this);
        if (!lockdownStorage.isLockdownEnabled()) {
            logger.debug("[GenericLockdownPendingActionActivity][onCreate] closing dialog as lockdown is turned off already");
            finish();
        }
    }

    @Override
    protected void setTextMessages(MessageBoxDialog msgBox) {
        msgBox.setTitle(getString(R.string.str_pending_generic_lockdown_config_required_description));
        if (Build.VERSION.SDK_INT < JELLY_BEAN) {
            msgBox.setMessage(getString(R.string.str_pending_generic_lockdown_pre_jelly_bean_description));
        } else {
            msgBox.setMessage(getString(R.string.str_pending_generic_lockdown_post_jelly_bean_description));
        }
    }

    @Override
    protected void setMessageBoxHandler(MessageBoxDialog msgBox) {
        super.setMessageBoxHandler(msgBox);
        msgBox.setOnDismissListener(new PendingActionDismissListener(this));
    }

    @Override
    protected void onMessageBoxOkPressed() {
        executionPipeline.execute(new PipelineTask<Void, LockdownException>() {
            @Override
            protected void executeInternal() throws LockdownException {
                try {
                    // Rechecked inside the task because lockdown may have been disabled while the
                    // dialog was open. A failed start is only logged.
                    if (lockdownStorage.isLockdownEnabled()) {
                        lockdownProcessor.startLockdown();
                    }
                } catch (LockdownException le) {
                    logger.error("Exception", le);
                }
            }
        });
    }
}
