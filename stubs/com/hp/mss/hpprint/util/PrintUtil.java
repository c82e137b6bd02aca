// Stand-in for the HP mobile print SDK's PrintUtil: hands the job to Android's PrintManager.
package com.hp.mss.hpprint.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.hp.mss.hpprint.model.PrintJobData;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintUtil {
    // Kept so callers compile; this stand-in sends no device id anywhere.
    public static boolean doNotEncryptDeviceId = false;

    public static PrintAttributes.MediaSize mediaSize5x7 =
            new PrintAttributes.MediaSize("na_5x7", "5x7", 5000, 7000);

    private static PrintJobData printJobData;

    public static void setPrintJobData(PrintJobData data) {
        printJobData = data;
    }

    public static void print(Activity activity) {
        PrintJobData job = printJobData;
        String name = job.getJobName();
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        printManager.print(name, new PdfAdapter(job, name), job.getPrintDialogOptions());
    }

    private static class PdfAdapter extends PrintDocumentAdapter {
        private final PrintJobData job;
        private final String name;
        private PrintAttributes.MediaSize mediaSize;

        PdfAdapter(PrintJobData job, String name) {
            this.job = job;
            this.name = name;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            mediaSize = newAttributes.getMediaSize();
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(name)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                    .build();
            callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                            CancellationSignal cancellationSignal, WriteResultCallback callback) {
            String path = job.getPrintItem(mediaSize).getFilePath();
            try (InputStream in = new FileInputStream(path);
                 OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancellationSignal.isCanceled()) {
                        callback.onWriteCancelled();
                        return;
                    }
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                callback.onWriteFailed(e.toString());
                return;
            }
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        }
    }
}
