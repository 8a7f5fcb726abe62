/*
 * Builds one shared set of typefaces from the app's assets, with each asset path read from a
 * string resource. The first call to getInstance creates the instance and loads every face; later
 * calls return that same object. Callers then read the public Typeface fields directly.
 */
package com.syrira.askmd.entities;

import android.content.Context;
import android.graphics.Typeface;

import com.syrira.askmd.R;
import com.syrira.askmd.utilities.StringHelper;

public class CustomFont {
    /**
     * Cached singleton; it stays null until the first getInstance call.
     */
    private static CustomFont font;

    /**
     * Typefaces for the fonts used in the Application
     */
    public Typeface CUSTOM_FONT_LIGHT;
    public Typeface CUSTOM_FONT_REGULAR;
    public Typeface CUSTOM_FONT_LIGHT_ITALIC;
    public Typeface CUSTOM_FONT_REGULAR_ITALIC;
    public Typeface CUSTOM_FONT_SEMIBOLD;
    public Typeface CUSTOM_FONT_SEMIBOLD_ITALIC;
    public Typeface CUSTOM_FONT_BOLD;
    public Typeface CUSTOM_FONT_BOLD_ITALIC;
    public Typeface CUSTOM_FONT_EXTRABOLD;
    public Typeface CUSTOM_FONT_BLACK;

    private CustomFont() {
    }

    /**
     * The context is used only on the first call; later calls ignore whatever context they pass.
     */
    public static CustomFont getInstance(Context context){
        if(font == null){
            font = new CustomFont();
            // The instance is assigned before init runs, so init fills the same object that later
            // callers receive.
            font.init(context);
        }
        return font;
    }

    /**
     * Only the AssetManager comes from the passed context; each asset path is fetched through
     * StringHelper. Every field is assigned once here and is not changed afterwards.
     */
    private void init(Context context){
        //Font for light font
        CUSTOM_FONT_LIGHT = Typeface.createFromAsset(context.getAssets(), StringHelper.getStringResource(R.string.custom_font_light));
        CUSTOM_FONT_LIGHT_ITALIC = Typeface.createFromAsset(context.getAssets(), StringHelper.getStringResource(R.string.custom_font_light_italic));
        CUSTOM_FONT_REGULAR = Typeface.createFromAsset(context.getAssets(), StringHelper.getStringResource(R.string.custom_font_regular));
        CUSTOM_FONT_REGULAR_ITALIC = Typeface.createFromAsset(context.getAssets(), StringHelper.getStringResource(R.string.custom_font_regular_italic));
        CUSTOM_FONT_SEMIBOLD = Typeface.createFromAsset(context.getAssets(), StringHelper.getStringResource(R.string.custom_font_semibold));
        CUSTOM_FONT_SEMIBOLD_ITALIC = Typeface.createFromAsset(context.getAssets(), StringHelper.getStringResource(R.string.custom_font_semibold_italic));
        CUSTOM_FONT_BOLD = Typeface.createFromAsset(context.getAssets(), StringHelper.getStringResource(R.string.custom_font_bold));
        CUSTOM_FONT_BOLD_ITALIC = Typeface.createFromAsset(context.getAssets(), StringHelper.getStringResource(R.string.custom_font_bold_italic));
        CUSTOM_FONT_EXTRABOLD = Typeface.createFromAsset(context.getAssets(), StringHelper.getStringResource(R.string.custom_font_extrabold));
        CUSTOM_FONT_BLACK = Typeface.createFromAsset(context.getAssets(), StringHelper.getStringResource(R.string.custom_font_black));
    }
}
