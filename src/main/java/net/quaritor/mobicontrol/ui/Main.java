/*
 * Hosts the title bar and one content slot. On first creation it puts the message list into the
 * slot, and swithToMessageListFragment later brings the list back from any stacked screen.
 */
package net.quaritor.mobicontrol.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import net.quaritor.mobicontrol.common.R;

/**
 * The agent's main screen: a title bar over the content, which shows the message list or one
 * message.
 */
public class Main extends FragmentActivity {
    private TitleBarManager titleBarManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        titleBarManager = new TitleBarManager(this);
        // Skipped on recreation, where the fragment manager restores the fragment that was
        // showing, so the screen the user was on is not replaced.
        if (savedInstanceState == null) {
            swithToMessageListFragment();
        }
    }

    public TitleBarManager getTitleBarManager() {
        return titleBarManager;
    }

    public void swithToMessageListFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every back-stack entry, so Back does not return to a message opened earlier.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.contentFragment, new MessageListFragment()).commit();
    }
}
