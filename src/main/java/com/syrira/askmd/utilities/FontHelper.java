/*
 * Applies the app's custom typefaces to the TextViews in a view tree. applyFont loads the
 * CustomFont instance into a static field, then apply walks the children recursively and picks a
 * weight from each TextView's tag. apply reads that field, so it depends on applyFont having set
 * it first.
 */
package com.syrira.askmd.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrira.askmd.entities.CustomFont;

public class FontHelper {
	
	private static CustomFont font;

	/**
	 * parentView must be a ViewGroup, because it is cast without a check.
	 */
	public static void applyFont(View parentView, Context context) {
		
		font = CustomFont.getInstance(context);
		apply((ViewGroup) parentView, context);
	}

	private static void apply(ViewGroup parentView, Context context) {

		for (int i = 0; i < parentView.getChildCount(); i++) {

			View childView = parentView.getChildAt(i);

			// EditText is a TextView, so the tag-based branch below also runs, and its typeface is
			// the one that remains.
			if (childView instanceof EditText) {
				((EditText)childView).setTypeface(font.CUSTOM_FONT_LIGHT);
			}

			if (childView instanceof TextView) {

				Typeface typeface;
				
				Object objWeight = ((TextView) childView).getTag();

				// The tag text selects the weight. A known name picks its typeface, any other
				// value falls to regular, and a missing tag gives light.
				if (objWeight != null) {

					switch (objWeight.toString()) {
    				case "bold":
    					typeface = font.CUSTOM_FONT_BOLD;
    					break;
    				case "bold_italic":
    					typeface = font.CUSTOM_FONT_BOLD_ITALIC;
    					break;
    				case "semibold":
    					typeface = font.CUSTOM_FONT_SEMIBOLD;
    					break;
    				case "semibold_italic":
    					typeface = font.CUSTOM_FONT_SEMIBOLD_ITALIC;
    					break;
    				case "light":
    					typeface = font.CUSTOM_FONT_LIGHT;
    					break;
    				case "light_italic":
    					typeface = font.CUSTOM_FONT_LIGHT_ITALIC;
    					break;
    				case "black":
    					typeface = font.CUSTOM_FONT_BLACK;
    					break;
    				case "extrabold":
    					typeface = font.CUSTOM_FONT_EXTRABOLD;
    					break;
    				case "regular_italic":
    					typeface = font.CUSTOM_FONT_REGULAR_ITALIC;
    					break;
    				case "regular":
    				default:
    					typeface = font.CUSTOM_FONT_REGULAR;
    					break;
    			}
				} else {
					typeface = font.CUSTOM_FONT_LIGHT;
				}
				
				((TextView)childView).setTypeface(typeface);
			}
			else if (childView instanceof ViewGroup && ((ViewGroup)childView).getChildCount() > 0) {
				// Only ViewGroups that have children are descended into; TextViews are handled as
				// leaves.
				apply((ViewGroup)childView, context);
			}
		}
	}

}
