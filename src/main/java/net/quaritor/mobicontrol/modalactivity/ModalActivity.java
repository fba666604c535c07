package net.quaritor.mobicontrol.modalactivity;

import android.app.Activity;

/**
 * A screen that exists only to show a dialog over whatever is on screen.
 */
public abstract class ModalActivity extends Activity {
}
