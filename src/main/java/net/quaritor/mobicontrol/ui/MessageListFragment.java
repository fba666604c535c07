/*
 * Shows the texts of the stored messages and opens the picked one in a details fragment.
 * Dependencies are injected on each resume. After that the title bar is set, the fragment
 * registers for the messages-changed destination and loads the list at once. It unregisters on
 * pause, so it reloads only while visible. The messages field and the adapter are rebuilt together
 * on each load, so a tapped position indexes the same list the row came from.
 */
package net.quaritor.mobicontrol.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.messaging.MessageCenterService;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageReceiver;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The messages stored on the device, newest first; picking one opens it in MessageDetailsFragment.
 * While shown it reloads when a message is stored.
 */
public class MessageListFragment extends ListFragment implements MessageReceiver {
    /**
     * Filled by injectMembers in onResume, not at construction, so they are null before the first
     * resume.
     */
    @Inject
    MessageCenterService messageCenterService;
    @Inject
    MessageBus messageBus;
    @Inject
    Logger logger;

    private List<MessageEntryItem> messages = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        BaseApplication.getInjector().injectMembers(this);
        TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.setTitle(R.string.messages_title);
        titleBarManager.resetButtons();
        titleBarManager.setActiveTabPosition(0);
        setEmptyText(getString(R.string.no_messages));
        messageBus.register(MessageCenterService.MESSAGES_CHANGED, this);
        // A null message just triggers the first load; receive ignores its argument.
        receive(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        messageBus.unregister(MessageCenterService.MESSAGES_CHANGED, this);
    }

    @Override
    public void receive(Message message) {
        // Fetched fresh on each call; texts keeps the same order, so row i shows messages.get(i),
        // and onListItemClick relies on that.
        messages = messageCenterService.getMessages();
        List<String> texts = new ArrayList<>();
        for (MessageEntryItem item : messages) {
            texts.add(item.getText());
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, texts));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        Bundle arguments = new Bundle();
        arguments.putString("id", messages.get(position).getId());
        MessageDetailsFragment details = new MessageDetailsFragment();
        details.setArguments(arguments);
        UiHelper.replaceFragment(getFragmentManager().beginTransaction(), details, logger);
    }
}
