/*
 * Shows one image in an ImageView, taken either from a local file path passed in the intent or
 * from the current consultation's asset URL. The consultation asset is loaded off the UI thread by
 * LoadBitmapTask, which hands the bitmap back through a callback. A local file is decoded directly
 * and first rotated with the matrix that LoadBitmapTask computes for that file. Both paths pass
 * through scaleBitmap before display.
 */
package com.syrira.askmd.activities.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.utilities.LoadBitmapTask;

import java.io.File;

public class PhotoViewerActivity extends BaseActivity {

    public final static String IMAGE_URL_PARAM = "url";
    public final static String USE_CONSULT_ASSET_PARAM = "use_consult_asset";

    /**
     * Pixel limit for each side of a displayed bitmap; a larger image is shrunk by scaleBitmap,
     * keeping its aspect ratio.
     */
    private static final int maxWidth = 4096;
    private static final int maxHeight = 4096;

    private ImageView _imageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_viewer);

        _imageView = (ImageView)findViewById(R.id.imageView);

        // Only the presence of this extra matters, not its value; with no consultation or asset,
        // the view stays empty.
        if (getIntent().hasExtra(USE_CONSULT_ASSET_PARAM)) {
            if (ConsultationManager.consultManagerInstance.consultation != null &&
                    ConsultationManager.consultManagerInstance.consultation.asset != null) {
                LoadBitmapTask loadTask = new LoadBitmapTask(new LoadBitmapTask.LoadBitmapCompletion<Bitmap>() {
                    @Override
                    public void callback(@Nullable Bitmap previewBitmap) {
                        if (previewBitmap != null) {
                            // A null result from the task leaves the view blank.
                            _imageView.setImageBitmap(scaleBitmap(previewBitmap));
                        }
                    }
                });

                loadTask.execute(ConsultationManager.consultManagerInstance.consultation.asset.generalBitmapUrl);
            }
        }
        else {
            showImage(getIntent().getStringExtra(IMAGE_URL_PARAM));
        }
    }


    private void showImage(String url) {
        File imgFile = new File(url);
        // A missing file shows nothing.
        if(imgFile.exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), LoadBitmapTask.calculateRotation(imgFile), true);

            _imageView.setImageBitmap(scaleBitmap(rotated));
        }
    }

    public static Bitmap scaleBitmap(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        // Example: 8192x4096 gives ratio 2.0, so 4096x2048; a 5000x5000 square becomes 4096x4096;
        // a bitmap within the limits is returned as the same object.
        if (width > maxWidth || height > maxHeight) {
            float ratio;
            if (width > height) {
                ratio = (float) width / maxWidth;
                width = maxWidth;
                height = (int)(height / ratio);
            } else if (height > width) {
                ratio = (float) height / maxHeight;
                height = maxHeight;
                width = (int)(width / ratio);
            } else {
                height = maxHeight;
                width = maxWidth;
            }

            bm = Bitmap.createScaledBitmap(bm, width, height, true);
        }

        return bm;
    }

}
