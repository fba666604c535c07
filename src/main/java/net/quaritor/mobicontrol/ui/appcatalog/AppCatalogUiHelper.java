/*
 * Builds a SashText labelled with the localized "new" string, with its sizes and colour taken from
 * resources for app catalog list icons. The class holds only static methods and has a private
 * constructor.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.content.Context;
import android.graphics.Typeface;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.SashText;

public final class AppCatalogUiHelper {

    public static SashText createSash(Context context) {
        SashText sash = new SashText();
        // Arguments in order: label, list icon size, sans-serif typeface, text size, colour and
        // offset; getDimension returns each size in pixels.
        sash.addText(context.getString(R.string.cm_new),
                context.getResources().getDimension(R.dimen.list_icon_size),
                Typeface.SANS_SERIF, context.getResources().getDimension(R.dimen.sash_text_size),
                context.getResources().getColor(R.color.sash_text_color),
                context.getResources().getDimension(R.dimen.sash_offset));
        return sash;

    }

    private AppCatalogUiHelper() {

    }

}
