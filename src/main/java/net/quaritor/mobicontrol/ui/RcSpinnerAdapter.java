/*
 * A spinner adapter for RemoteControlModel items that labels each entry with its
 * getDisplayString() text and leaves all other spinner behaviour to BaseApiSpinnerAdapter.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;

import java.util.List;

import net.quaritor.mobicontrol.device.RemoteControlModel;

class RcSpinnerAdapter extends BaseApiSpinnerAdapter<RemoteControlModel> {

    RcSpinnerAdapter(final Context context, final List<RemoteControlModel> listOfData, final int resource) {
        super(context, listOfData, resource);
    }

    @Override
    protected String getItemStringRepresentation(final RemoteControlModel item) {
        return item.getDisplayString();
    }

}
