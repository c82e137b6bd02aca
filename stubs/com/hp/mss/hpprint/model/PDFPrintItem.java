// Stand-in for the HP mobile print SDK's PDFPrintItem: a print item whose content is a PDF file.
package com.hp.mss.hpprint.model;

import android.print.PrintAttributes;

import com.hp.mss.hpprint.model.asset.PDFAsset;

public class PDFPrintItem extends PrintItem {
    private final PDFAsset asset;

    public PDFPrintItem(PrintAttributes.MediaSize mediaSize, PrintAttributes.Margins margins, ScaleType scaleType, PDFAsset asset) {
        super(mediaSize, margins, scaleType);
        this.asset = asset;
    }

    @Override
    public String getFilePath() {
        return asset.getPath();
    }
}
