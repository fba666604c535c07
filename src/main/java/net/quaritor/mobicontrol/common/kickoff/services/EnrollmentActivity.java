/*
 * Android activity where the user enters or scans the enrollment URL. onCreate injects
 * dependencies, sends an unconfigured device to the kickoff activity, sets up the form, the
 * scanner controller, the progress dialog and the menu, and submits the form at once when the
 * installer passed server addresses. Each post-resume runs a series of checks, each of which can
 * show a blocking dialog: AFW stage, compatibility mode, secondary user, a competing agent for
 * installer builds, and unenrollment by the administrator. Hardware scanner trigger keys start a
 * scan on press and stop it on release. URL validation callbacks show and hide a progress dialog
 * on the UI thread.
 */
package net.quaritor.mobicontrol.common.kickoff.services;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.comm.CommunicationManager;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminException;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.afw.AfwPreferences;
import net.quaritor.mobicontrol.afw.AfwProvisioningStage;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.AgentConfigurationManager;
import net.quaritor.mobicontrol.vendor.DeviceModel;
import net.quaritor.mobicontrol.discovery.DiscoveryManager;
import net.quaritor.mobicontrol.hardware.scanner.ScannerListener;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.multiuser.MultiUserService;
import net.quaritor.mobicontrol.ui.BaseInstallerActivityController;
import net.quaritor.mobicontrol.ui.EventLogActivity;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.ui.dialog.SafeProgressDialog;
import net.quaritor.mobicontrol.ui.widget.PopupMenu;
import net.quaritor.ssl.TrustDialogManager;

public class EnrollmentActivity extends BaseEnrollmentActivity {
    /**
     * Compared with Build.MODEL in isMotorolaET1 so that device is treated as a tablet and its
     * orientation stays unlocked.
     */
    private static final String ET1 = "ET1";
    private static final String MOTOROLA_MANUFACTURER_NAME = "Motorola Solutions";

    @Inject
    private AgentConfigurationManager agentConfiguration;
    @Inject
    private AgentManager agentManager;
    @Inject
    private CommunicationManager communicationManager;
    @Inject
    private ConfigurationManager configurationManager;
    @Inject
    private DiscoveryManager discoveryManager;
    /**
     * Handles back presses, toasts and the unenrolled-by-admin flag, and receives this activity in
     * onCreate.
     */
    @Inject
    private BaseEnrollmentActivityController enrollmentController;

    /**
     * Holds the URL field; scanner results and installer server extras are written into it.
     */
    @Inject
    EnrollmentForm enrollmentForm;

    @Inject
    Logger logger;
    @Inject
    private TrustDialogManager trustDialogManager;
    @Inject
    private AfwPreferences afwPreferences;
    @Inject
    private MultiUserService multiUserService;

    @Inject
    DeviceAdministrationManager deviceAdministrationManager;

    /**
     * Built in initPopupMenu during onCreate and toggled by the menu key in dispatchKeyEvent.
     */
    private PopupMenu popupMenu;

    /**
     * Created once in onCreate and reused for every URL validation start and end.
     */
    SafeProgressDialog progressDialog;

    /**
     * Scanner controller: started and resumed in onCreate and onPostResume, resumed in onResume,
     * and stopped in onStop and onDestroy unless the form is finishing, or on release of a trigger
     * key.
     */
    @Inject
    protected ActivityController controller;

    /**
     * Pauses the form, then asks ActivityManager for one running task and logs the class name and
     * hash code of its top activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        enrollmentForm.onPause();
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        logger.info("[EnrollmentActivity][onPause] top activity:" + componentInfo.getClassName() + componentInfo.hashCode());
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are injected right after the framework's onCreate and before any of them is read
        // below.
        BaseApplication.getInjector().injectMembers(this);
		setContentView(R.layout.enrollment);

        // Phones are locked to portrait; tablets, including the ET1, keep their default
        // orientation.
        if (!isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // An unconfigured device starts the kickoff activity, but the rest of onCreate still runs.
        if (!configurationManager.isConfigured()) {
            startKickoffActivity();
        }

        // Installer builds show the installer logo, and with an McSetup file they also connect to
        // communications right away.
        if (discoveryManager.isInstaller()) {
            ImageView imageView = findViewById(R.id.mobiLogo);
            imageView.setImageResource(R.drawable.installerlogo);

            if (agentManager.isMcSetupFile()) {
                logger.info("[EnrollmentActivity][onCreate] Start with McSetup file");
                communicationManager.connect();
            }
        }

        // The enrollment controller gets this activity before the form is initialised and the
        // scanner controller is started and resumed.
        enrollmentController.onCreate(this);
        enrollmentForm.init(this, savedInstanceState, this);
        controller.start();
        controller.resume();

        // A scan result replaces whatever text the URL field holds.
        controller.setScannerListener(new ScannerListener() {
            @Override
            public void onScanned(String data) {
                enrollmentForm.getUrlField().setText(data);
            }
        });

        progressDialog = SafeProgressDialog.create(this, getString(R.string.str_enrollment_url_validation));
        initPopupMenu();

        // Started by the installer: enrolls at once with the installer's servers.
        String installerServers = getIntent().getStringExtra(BaseInstallerActivityController.EXTRA_SERVERS);
        // The null saved state limits the automatic submit to the first creation, so recreating
        // the activity from saved state does not enroll again.
        if (savedInstanceState == null && installerServers != null) {
            enrollmentForm.getUrlField().setText(installerServers);
            enrollmentForm.submit();
        }

        logger.info("[EnrollmentActivity][onCreate] Intent that started activity:" + getIntent().toString());
	}

    /**
     * Adds a Log button to the base menu items; selecting an item first runs the base handling,
     * then opens EventLogActivity whichever item was chosen.
     */
    private void initPopupMenu() {

        popupMenu = new PopupMenu(this) {
            @Override
            protected List<Button> onCreatePopupMenu() {
                List<Button> items = super.onCreatePopupMenu();

                Button logItem = newItem();
                logItem.setText(getString(R.string.str_tab_log));
                items.add(logItem);

                return items;
            }

            @Override
            protected void onMenuItemSelected(View v) {
                super.onMenuItemSelected(v);
                startActivity(new Intent(getApplicationContext(), EventLogActivity.class));
            }
        };
    }

    /**
     * Only the release of the menu key toggles the popup and is consumed; its press and every
     * other key go to the framework.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatched = false;
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) {
            popupMenu.togglePopupMenu();
            dispatched = true;
        } else {
            dispatched = super.dispatchKeyEvent(event);
        }

        return dispatched;
    }

    /**
     * True when the resource flag marks a tablet layout or when the device is an ET1; the result
     * is logged each call.
     */
    public boolean isTablet() {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet) || isMotorolaET1();
        logger.info("[EnrollmentActivity][isTablet] Tablet: %s", isTablet);
        return isTablet;
    }

    /**
     * Checks for ET1.
     *
     * @return true if the device model is ET1 and the manufacturer is Motorola Solutions
     */
    private boolean isMotorolaET1() {
        String name = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;

        logger.info("[EnrollmentActivity][isMotorolaET1] Detected device name is %s, manufacturer is %s", name, manufacturer);

        // Both model and manufacturer must match exactly, including case.
        return name.equals(ET1) && manufacturer.equals(MOTOROLA_MANUFACTURER_NAME);
    }

	@Override
	protected void onResume() {
		super.onResume();

        // Repeats the kickoff redirect on every resume, so a device that loses its configuration
        // is sent back.
        if (!configurationManager.isConfigured()) {
            startKickoffActivity();
        }

        // Registers this activity with the trust dialog manager; onDestroy releases it again.
        trustDialogManager.setActivity(this);
        enrollmentForm.onResume();
        controller.resume();
	}

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Intent intent = getIntent();
        logger.info("[EnrollmentActivity][onPostResume] Intent that started activity:" + intent.toString());
        checkForDisabledAfw();
        checkForCompatibilityMode();
        checkMultiUserCompatibility();

        // The competing agent check runs only in installer builds.
        if (discoveryManager.isInstaller()) {
            logger.info("[EnrollmentActivity][onPostResume] This is installer");
            checkForConcurrentGenericAgent();
        }

        checkForUnenrolledByAdmin();
        controller.start();
        controller.resume();
    }

    /**
    * If the AFW (Android For Work) stage is OUTSIDE_PROVISION, asks to uninstall the agent.
    */
    private void checkForDisabledAfw() {
        // The AFW stage is compared as a stored integer against OUTSIDE_PROVISION.
        if (AfwProvisioningStage.OUTSIDE_PROVISION.getStage() == afwPreferences.getStage()) {
            SafeDialog.Builder sb = new SafeDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));
            sb.setMessage(getString(R.string.afw_provisioned_remove_ouside_agent));
            sb.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // OK starts the uninstall, then finishes the activity, then dismisses the
                    // dialog; the dialog cannot be cancelled, so OK is the only way out.
                    EnrollmentActivity.this.startAgentUninstall();
                    EnrollmentActivity.this.finish();
                    dialogInterface.dismiss();
                }
            });
            sb.setCancelable(false);
            sb.create().show();
        }
    }

    /**
     * Launches uninstallation of the agent package.
     */
    final void startAgentUninstall() {
        // Requests uninstalling this app's own package through the system uninstall screen.
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Shows a notice if the agent was unenrolled by the administrator.
     */
    private void checkForUnenrolledByAdmin() {
        if (enrollmentController.isUnEnrolledByAdmin()) {
            SafeDialog.Builder sb = new SafeDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));
            sb.setMessage(getString(R.string.unenrolled_by_admin));
            sb.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            sb.create().show();
            // The flag is cleared right after the dialog is shown, so the notice appears only
            // once.
            enrollmentController.removeUnenrolledByAdmin();
        }
    }

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The form stores its state here; onCreate hands it back through form init and uses it to
		// skip the automatic submit.
		enrollmentForm.saveState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // The scanner controller is left running while the form is finishing.
        if (!this.enrollmentForm.isFinishing()) {
            controller.stop();
        }
        // Releases this activity from the trust dialog manager, pairing with setActivity in
        // onResume.
        trustDialogManager.resetActivity(this);
	}

    @Override
    protected void onStop() {
        super.onStop();
        if (!this.enrollmentForm.isFinishing()) {
            controller.stop();
        }
    }

	@Override
	public void onBackPressed() {
		// The controller handles the back press before the form does.
		enrollmentController.onBackPressed();
		enrollmentForm.handleBackPressed();
	}

	@Override
	public void onValidationError(String errorMessage) {
		// Validation errors are shown as a toast through the enrollment controller.
		enrollmentController.showToastError(errorMessage);
	}

    /**
     * The close button and any dismissal both finish the activity, and touching outside the dialog
     * does not cancel it.
     */
    private void showCancelBox() {
        SafeDialog.Builder sb = new SafeDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));
        sb.setMessage(R.string.detecting_anther_agent_message);
        sb.setCancelOnTouchOutside(false);
        sb.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });

        sb.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                finish();
            }
        });

        sb.create().show();

    }

    private void checkForConcurrentGenericAgent() {
        if (discoveryManager.isAnotherAgentInstalled()) {
            logger.info("[EnrollmentActivity][checkForConcurrentGenericAgent] Show cancel box another agent has been installed %s", discoveryManager.getAnotherAgentName());
            showCancelBox();
        }
    }

	private void checkForCompatibilityMode() {
		AgentConfiguration currentConfiguration = agentConfiguration.getCurrentConfiguration();
		if (currentConfiguration.hasFlag(DeviceModel.COMPATIBILITY)) {
			logger.info("[EnrollmentActivity] Compatibility mode found, launching message box");
            // The message comes from the resource id carried by the current configuration.
            showSafeDialog(currentConfiguration.getMessageResId());
		}
	}

    /**
     * OK finishes the activity. The uninstall button first disables device admin if it is active,
     * because Android blocks uninstalling an app with active device admin; a failure is logged and
     * the uninstall request is still sent for this app's own package.
     */
    private void showSafeDialog(int messageId) {
        SafeDialog.Builder sb = new SafeDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));
        sb.setMessage(messageId);
        sb.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        sb.setNegativeButton(R.string.str_uninstallApp, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deviceAdministrationManager.isAdminActive()) {
                    try {
                        deviceAdministrationManager.disableAdmin();
                    } catch (DeviceAdminException e) {
                        logger.error("[EnrollmentActivity.showSafeDialog][onClick] Error disabling admin mode", e);
                    }
                }
                Uri packageUri = Uri.parse(String.format("package:%s", getPackageName()));
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                startActivity(uninstallIntent);
            }
        });
        sb.show();

    }

	/**
	 * Close cancels the dialog, and the cancel listener dismisses it and finishes the activity, so
	 * cancelling by any means also ends enrollment for a secondary user.
	 */
	private void checkMultiUserCompatibility() {
		if (!multiUserService.isPrimaryUser()) {
			SafeDialog.Builder sb = new SafeDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));
			sb.setMessage(R.string.non_primary_user_not_supported);
			sb.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			sb.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					EnrollmentActivity.this.finish();
				}
			});

			sb.show();
		}
	}

    /**
     * On press of one of the listed trigger keys, installs a listener that writes the scan into
     * the URL field; every KEYCODE_UNKNOWN event is consumed, matching or not.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_UNKNOWN:
                // scan codes of hardware scanner trigger keys
                if (event.getScanCode() == 148 ||
                        event.getScanCode() == 87 || event.getScanCode() == 8) {
                    controller.setScannerListener(new ScannerListener() {
                        @Override
                        public void onScanned(String data) {
                            enrollmentForm.getUrlField().setText(data);
                        }
                    });
                }
                handled = true;
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    /**
     * Releasing one of the same trigger keys stops the scanner controller, so a scan lasts from
     * key press to release; other KEYCODE_UNKNOWN events are still consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_UNKNOWN:
                if (event.getScanCode() == 148 ||
                        event.getScanCode() == 87 || event.getScanCode() == 8) {
                    controller.stop();
                }
                handled = true;
                break;

            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }

        return handled;
    }

    @Override
    public void onStartValidateUrl() {
        // runOnUiThread lets callers on any thread show the dialog; on the UI thread it runs at
        // once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(progressDialog);
            }
        });
    }

    @Override
    public void onEndValidateUrl() {
        // Dismisses the same dialog instance shown when validation started.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog(progressDialog);
            }
        });
    }

    /**
     * Gives the base activity this class's injected logger.
     */
    @Override
    protected Logger getLogger() {
        return logger;
    }
}
