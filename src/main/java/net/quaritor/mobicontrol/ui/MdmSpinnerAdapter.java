/*
 * A spinner adapter for DeviceModel items that labels each entry with its toString() text and
 * leaves all other spinner behaviour to BaseApiSpinnerAdapter.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;

import java.util.List;

import net.quaritor.mobicontrol.vendor.DeviceModel;

/**
 * Class containing useful methods for work with Android APIs spinner.
 */
class MdmSpinnerAdapter extends BaseApiSpinnerAdapter<DeviceModel> {

    MdmSpinnerAdapter(final Context context, final List<DeviceModel> listOfData, final int resource) {
        super(context, listOfData, resource);
    }

    @Override
    protected String getItemStringRepresentation(final DeviceModel item) {
        // A null item in the list would throw NullPointerException here.
        return item.toString();
    }
}
