package net.quaritor.mobicontrol.ui;

import android.support.v4.app.ListFragment;

import net.quaritor.mobicontrol.common.R;

/**
 * The messages stored on the device; picking one opens it in MessageDetailsFragment.
 */
public class MessageListFragment extends ListFragment {

    @Override
    public void onResume() {
        super.onResume();
        TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.setTitle(R.string.messages_title);
        titleBarManager.resetButtons();
        titleBarManager.setActiveTabPosition(0);
        setEmptyText(getString(R.string.no_messages));
    }
}
