package com.syrira.askmd.activities.consultation;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Base64;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.managers.ConsultationManager;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands the printable copy of the current consultation to Android's print dialog, and closes when
 * that dialog is done. The copy is ConsultationManager's consultation.pdf, the PDF file in Base64,
 * which getPrintableConsultation sets before this is started.
 */
public class PrintDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final byte[] pdf = Base64.decode(ConsultationManager.consultManagerInstance.consultation.pdf, Base64.DEFAULT);
        PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
        printManager.print(getString(R.string.screens_print_job_name), new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                // The document is already laid out: any attributes give the same pages, which are
                // reported as changed so that the dialog always asks for them.
                PrintDocumentInfo info = new PrintDocumentInfo.Builder("consultation.pdf")
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build();
                callback.onLayoutFinished(info, true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal, WriteResultCallback callback) {
                try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    out.write(pdf);
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                finish();
            }
        }, null);
    }
}
