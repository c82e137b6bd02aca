// Stand-in for the HP mobile print SDK's PrintJobData: job name, dialog defaults and print items, one per paper size.
package com.hp.mss.hpprint.model;

import android.content.Context;
import android.print.PrintAttributes;

import java.util.ArrayList;
import java.util.List;

public class PrintJobData {
    private final List<PrintItem> items = new ArrayList<>();
    private String jobName;
    private PrintAttributes printDialogOptions;

    // The context is not needed: PrintUtil.print gets the activity.
    public PrintJobData(Context context, PrintItem defaultItem) {
        items.add(defaultItem);
    }

    public void addPrintItem(PrintItem item) {
        items.add(item);
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobName() {
        return jobName;
    }

    public void setPrintDialogOptions(PrintAttributes printDialogOptions) {
        this.printDialogOptions = printDialogOptions;
    }

    public PrintAttributes getPrintDialogOptions() {
        return printDialogOptions;
    }

    // The item for the given paper size (either orientation), or the first item if none matches.
    public PrintItem getPrintItem(PrintAttributes.MediaSize mediaSize) {
        if (mediaSize != null) {
            PrintAttributes.MediaSize wanted = mediaSize.asPortrait();
            for (PrintItem item : items) {
                PrintAttributes.MediaSize size = item.getMediaSize();
                if (size != null
                        && size.asPortrait().getWidthMils() == wanted.getWidthMils()
                        && size.asPortrait().getHeightMils() == wanted.getHeightMils()) {
                    return item;
                }
            }
        }
        return items.get(0);
    }
}
