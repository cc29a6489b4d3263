/*
 * Feeds a PDF already held in memory to the Android print framework: onLayout reports a single
 * document named by fileName, and onWrite copies the whole byte array to the print destination.
 */
package com.dradavex.util;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileOutputStream;
import java.io.IOException;

public class PdfPrintDocumentAdapter extends PrintDocumentAdapter {
    private String fileName;
    private byte[] bytes;

    public PdfPrintDocumentAdapter(String fileName, byte[] content) {
        this.fileName = fileName;
        this.bytes = content;
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        // The requested page ranges are ignored, so all bytes are written and ALL_PAGES is
        // reported. A write error is passed to onWriteFailed, and the stream is closed in finally,
        // with close errors only logged.
        FileOutputStream fos = new FileOutputStream(destination.getFileDescriptor());
        try {
            fos.write(bytes);
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch(IOException e){
            e.printStackTrace();
            callback.onWriteFailed(e.toString());
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
        } else {
            PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(fileName)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
            // true tells the framework the layout changed; no page count is given.
            callback.onLayoutFinished(pdi, true);
        }
    }
}
