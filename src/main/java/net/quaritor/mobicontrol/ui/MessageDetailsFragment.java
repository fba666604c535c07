/*
 * Shows one message picked by the "id" argument, pulled from MessageCenterService, with its body
 * and a long date plus medium time; when the lookup finds nothing, it shows a no-message panel
 * instead. While on screen it drives the title bar of the hosting Main activity. It sets the title
 * and swaps the buttons for a trashcan that opens a delete confirmation, and onStop clears those
 * buttons again. Confirming looks the message up again by id, removes it if it is still there,
 * selects tab 0 and asks Main to switch to the message list.
 */
package net.quaritor.mobicontrol.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Optional;

import java.text.DateFormat;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.messaging.MessageCenterService;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

/**
 * Hosts details view of message.
 */
public class MessageDetailsFragment extends Fragment {

    /**
     * Null until injectMembers runs in onCreateView; nothing may use it before then.
     */
    @Inject
    MessageCenterService messageCenterService;

    private View messageDetailsView;
    /**
     * Assigned only when the lookup in onCreateView succeeds; the delete handler later reads its
     * id.
     */
    MessageEntryItem messageItem;

    @Override
    public void onResume() {
        super.onResume();
        // The title bar belongs to the activity, so the title and the trashcan (which onStop clears)
        // are set again on every resume.
        TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.setTitle(R.string.message_title);
        if (messageItem != null) {
            titleBarManager.setSettingsButton(R.drawable.ic_trashcan, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDoYouWishToDelete();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection has to come first, because messageCenterService is used further down in this
        // method.
        BaseApplication.getInjector().injectMembers(this);

        // Inflate with a cloned inflater bound to the content management theme.
        LayoutInflater clonedInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.MobiControl_ContentManagement));
        // Inflated without a parent; the returned view is attached by the fragment manager.
        messageDetailsView = clonedInflater.inflate(R.layout.fragment_message_details, null);
        TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.setTitle(R.string.message_title);
        // Clears the buttons left by the previous screen; onResume adds the trashcan for a found message.
        titleBarManager.resetButtons();

        View messageDetailsPanel = messageDetailsView.findViewById(R.id.message_details_panel);
        View noMessagePanel = messageDetailsView.findViewById(R.id.no_message_panel);
        // Expects the caller to have set arguments holding "id"; without arguments getArguments
        // returns null and this line throws.
        String messageId = getArguments().getString("id");
        final Optional<MessageEntryItem> messageOptional =
                messageCenterService.getMessageById(messageId);
        // Exactly one of the two panels is visible; on the absent branch messageItem is not
        // assigned and fillView is skipped.
        if (messageOptional.isPresent()) {
            messageItem = messageOptional.get();
            messageDetailsPanel.setVisibility(View.VISIBLE);
            noMessagePanel.setVisibility(View.GONE);
            fillView(messageItem);
        } else {
            messageDetailsPanel.setVisibility(View.GONE);
            noMessagePanel.setVisibility(View.VISIBLE);
        }

        return messageDetailsView;
    }

    private void fillView(MessageEntryItem item) {
        TextView body = messageDetailsView.findViewById(R.id.message_body);
        // Each view is null-checked, so a layout that lacks either field is filled partly instead
        // of failing.
        if (body != null) {
            body.setText(item.getText());
        }
        TextView dateTime = messageDetailsView.findViewById(R.id.message_date_time);
        if (dateTime != null) {
            // A new formatter is built on each call, in the default locale, with a long date style
            // and a medium time style.
            DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
            dateTime.setText(formatter.format(item.getDate()));
        }

    }

    final void showDoYouWishToDelete() {
        SafeDialog.Builder builder = new SafeDialog.Builder(getActivity());
        builder.setMessage(R.string.str_do_you_want_to_delete_message);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Fetches by id again instead of removing messageItem directly, so a message
                // already gone is skipped quietly; navigation back to the list still happens.
                Optional<MessageEntryItem> messageOptional = messageCenterService.getMessageById(messageItem.getId());
                if (messageOptional.isPresent()) {
                    messageCenterService.remove(messageOptional.get());
                }
                UiHelper.getTitleBarManager(getActivity()).setActiveTabPosition(0);
                // The cast assumes the host activity is Main; any other host throws
                // ClassCastException.
                ((Main) getActivity()).swithToMessageListFragment();
            }
        });
        // The cancel listener is empty, so choosing it only closes the dialog.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    public void onStop() {
        // Removes the trashcan when the fragment stops, so the next screen does not inherit it.
        super.onStop();
        UiHelper.getTitleBarManager(getActivity()).resetButtons();
    }
}
