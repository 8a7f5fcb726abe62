package com.syrira.askmd.services.fonts;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.services.layout.AttributeAction;

public class TextViewInitializer extends AttributeAction<TextView>
{
	public TextViewInitializer()
	{
		// execute reads attribute index 0 as the family, 1 as the weight and 2 as the style. Keep
		// these in step with the indices passed here.
		super(TextView.class,
		      R.styleable.Font,
		      0,
		      2,
		      1);
	}

	@Override
	protected void execute(TextView view,
						   SparseArray<TypedValue> attributes)
	{
		// Retrieve the font family - without a font family, the other font attributes
		//                            are ignored
		TypedValue fontFamily = attributes.get(0);
		if (fontFamily == null)
			return;

		// Check whether the font family is valid
		Font font = FontService.instance.getFont(fontFamily.string.toString());
		if (font == null)
			return;

		// Retrieve the font style
		TypedValue fontStyle = attributes.get(2);
		// The attribute's data is read as a FontStyle ordinal. An ordinal with no constant yields
		// null, no typeface is then found, and the view is left unchanged.
		FontStyle fs = ((fontStyle == null) ? FontStyle.NORMAL
		                                    : FontStyle.fromOrdinal(fontStyle.data));

		// Retrieve the font weight
		TypedValue fontWeight = attributes.get(1);
		FontWeight fw = ((fontWeight == null) ? FontWeight.REGULAR
				                              : FontWeight.fromOrdinal(fontWeight.data));

		// Retrieve the corresponding typeface
		Typeface typeface = font.getTypeface(fs, fw);
		// The font does not define this style and weight pair, so the view keeps its current
		// typeface instead of being reset.
		if (typeface == null)
			return;

		// Apply the typeface
		view.setTypeface(typeface);
	}
}
