/*
 * Shows modal alert dialogs from any thread by posting the building of each dialog to the
 * activity's UI thread. handleError offers a retry button and a cancel button and forwards each
 * press to a ButtonClickListener. handleWarning offers one button and runs an optional
 * DialogCompletion when it is pressed. Neither dialog is dismissed by a touch outside it.
 */
package com.syrira.askmd.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syrira.askmd.R;

public class ErrorDialogHelper {

	public static void handleError(final int title, final int positiveButton, final int negativeButton, 
			final String error, final Activity activity, final ButtonClickListener listener) {

		// The dialog is built and shown inside the posted Runnable, so callers on other threads
		// can use this method directly.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title).setMessage(error).setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						listener.positiveButtonClicked(dialog, which);
					}
				}).setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						listener.negativeButtonClicked(dialog, which);
					}
				});

				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}

	/**
	 * Connection-failure preset: the failed_connection_title resource as the title, with try_again
	 * and cancel as the two buttons.
	 */
	public static void handleError(final String error, final Activity activity, final ButtonClickListener listener) {

		ErrorDialogHelper.handleError(R.string.failed_connection_title, R.string.try_again, R.string.cancel,
				error, activity, listener);
	}

	public interface ButtonClickListener {

		public void positiveButtonClicked(DialogInterface dialog, int which);
		public void negativeButtonClicked(DialogInterface dialog, int which);
	}

	/**
	 * Same as the five-argument form with no completion callback.
	 */
	public static void handleWarning(final Integer title, final String error, final int positiveButton, final Activity activity) {

		handleWarning(title, error, positiveButton, activity, null);
	}

	/**
	 * The title is left out when it is null or -1. Only a positive button is added, so only
	 * positiveButtonClicked of the internal listener can be reached; it calls completion when one
	 * was given.
	 */
	public static void handleWarning(final Integer title, final String warning, final int positiveButton,
			final Activity activity, final DialogCompletion completion) {

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				final ButtonClickListener listener = new ButtonClickListener() {
					
					@Override
					public void positiveButtonClicked(DialogInterface dialog, int which) {
						
						if (completion != null) {
							completion.onCompletion();
						}
					}
					
					@Override
					public void negativeButtonClicked(DialogInterface dialog, int which) {
						
						if (completion != null) {
							completion.onCompletion();
						}
					}
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				if (title != null && title != -1) {
					builder.setTitle(title);
				}
				builder.setMessage(warning).setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which)
					{
						listener.positiveButtonClicked(dialog, which);
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}
}
