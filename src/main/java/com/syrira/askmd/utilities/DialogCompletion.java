/*
 * Single no-argument callback, run by handleWarning when its button is pressed.
 */
package com.syrira.askmd.utilities;

public interface DialogCompletion {

	public void onCompletion();
}
