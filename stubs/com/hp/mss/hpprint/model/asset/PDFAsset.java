// Stand-in for the HP mobile print SDK's PDFAsset: the path of a PDF file on disk.
package com.hp.mss.hpprint.model.asset;

public class PDFAsset {
    private final String path;

    // The flag is accepted and not used: every caller passes false and gives a file path.
    public PDFAsset(String path, boolean flag) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
