/*
 * Loads a bitmap in the background from a file path or a string starting with "http", and passes
 * it to a completion callback on the UI thread. Local files are rotated to match their EXIF
 * orientation. If decoding runs out of memory, the image is decoded again, downsampled toward 200
 * by 200. Other exceptions are reported through the crash handler and give a null bitmap.
 */
package com.syrira.askmd.utilities;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.hockeyapp.android.ExceptionHandler;

public class LoadBitmapTask extends AsyncTask<String, Void, android.graphics.Bitmap>
{
	private LoadBitmapCompletion<android.graphics.Bitmap> mCompletion = null;

	public LoadBitmapTask(LoadBitmapCompletion<android.graphics.Bitmap> completion)
	{
	    mCompletion = completion;
	}
	
	/**
	 * Only the "http" prefix is checked, so http and https URLs both count as remote and anything
	 * else is a file path.
	 */
	private boolean isLocal(String url)
	{
		boolean result = true;
		if ( url.startsWith("http") )
			result = false;

		return result;
	}

	/**
	 * The stream is closed even when decoding throws; with inJustDecodeBounds set, only the
	 * options' size fields are filled.
	 */
	private android.graphics.Bitmap decodeRemote(String url, BitmapFactory.Options options) throws IOException
	{
		InputStream stream = (InputStream)new URL(url).getContent();
		try {
			return BitmapFactory.decodeStream(stream, null, options);
		} finally {
			stream.close();
		}
	}
	
    @Override
    protected android.graphics.Bitmap doInBackground(String... url)
    {
    	android.graphics.Bitmap imageBitmap = null;

    	try
    	{
    		if ( isLocal(url[0]) )
    		{
    	    	File imageFile = new File(url[0]);
    			android.graphics.Bitmap rawBitmap = BitmapFactory.decodeFile(url[0]);
    			// Copies the decoded bitmap through the EXIF rotation matrix, which is identity
    			// for normal orientation.
    			imageBitmap = android.graphics.Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), calculateRotation(imageFile), true);
    		}
    		else
    			imageBitmap = decodeRemote(url[0], null);
    	}
		catch (OutOfMemoryError err)
		{
	        // Retries at reduced size; 200 by 200 is the limit passed to calculateInSampleSize.
	        imageBitmap = decodeSampledBitmapFromResource(url[0], 200, 200);
		}
    	catch ( Exception e )
        {
            ExceptionHandler.saveException(e, null);
        }

    	return imageBitmap;
    }
    
    /**
     * Only the 90, 180 and 270 orientation values add a rotation; any other value, or a failed
     * EXIF read, leaves the identity matrix.
     */
    public static Matrix calculateRotation(File image)
    {
    	Matrix mat = new Matrix();
    	
    	try
    	{
			ExifInterface ei = new ExifInterface(image.getPath());
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		      
			int rotation = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotation = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotation = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) 
				rotation = 270;

			mat.postRotate(rotation);
		} catch (IOException e) {
			ExceptionHandler.saveException(e, null);
		}

		return mat;
    }
    
    /**
     * Doubles the sample size while both halved sides, divided by it, stay above the limits, so
     * the result is a power of two. Example: 1600 by 1200 with limits of 200 gives halves 800 and
     * 600; 1 becomes 2, then 4, and 800/4 = 200 is not above 200, so it returns 4.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes twice: a bounds-only pass fills the size into the options, then a real pass uses the
     * computed sample size, so a remote URL is fetched twice. Returns null after an IO failure.
     */
    private android.graphics.Bitmap decodeSampledBitmapFromResource(String url, int reqWidth, int reqHeight)
    {
        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        try {
	        if ( isLocal(url) )
	    		BitmapFactory.decodeFile(url, bitmapOptions);
	    	else
	    		decodeRemote(url, bitmapOptions);

	        bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, reqWidth, reqHeight);
	        bitmapOptions.inJustDecodeBounds = false;

	        return isLocal(url) ? BitmapFactory.decodeFile(url, bitmapOptions) : decodeRemote(url, bitmapOptions);
        }
        catch (IOException exception) {
        	ExceptionHandler.saveException(exception, null);
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(android.graphics.Bitmap loadedBitmap)
    {
        // A null bitmap from a failed load is passed on as is.
        if (mCompletion != null) mCompletion.callback(loadedBitmap);
    }
    
    /**
     * Bitmap here is a generic type parameter, not the graphics class.
     */
    public interface LoadBitmapCompletion<Bitmap>
	{
		public abstract void callback(Bitmap result);
	}
}
