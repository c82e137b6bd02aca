// Stand-in for the HP mobile print SDK's PrintItem: one printable document meant for one paper size.
package com.hp.mss.hpprint.model;

import android.print.PrintAttributes;

public abstract class PrintItem {
    public enum ScaleType { CENTER_TOP }

    private final PrintAttributes.MediaSize mediaSize;

    // Margins and scale type are left to Android's print dialog, so they are not kept.
    protected PrintItem(PrintAttributes.MediaSize mediaSize, PrintAttributes.Margins margins, ScaleType scaleType) {
        this.mediaSize = mediaSize;
    }

    public PrintAttributes.MediaSize getMediaSize() {
        return mediaSize;
    }

    // Path of the PDF file that is sent to the printer for this item.
    public abstract String getFilePath();
}
