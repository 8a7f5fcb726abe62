/*
 * A text span that changes the font, size and color of the text it covers. Every constructor
 * funnels into initialize, which defaults a missing style to NORMAL and a missing weight to
 * REGULAR. Both draw and measure passes call the same apply, so the widths used for layout come
 * from the same typeface and size as the drawn glyphs. A null font, size or color leaves that
 * property of the paint unchanged.
 */
package com.syrira.askmd.services.fonts;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class FontSpan extends MetricAffectingSpan
{
	private Font       _font;
	private FontStyle  _style;
	private FontWeight _weight;
	private Integer    _size;
	private Integer    _color;

	public FontSpan()
	{
		initialize(null,
		           null,
		           null,
		           null,
		           null);
	}

	public FontSpan(int fontResource)
	{
		initialize(FontService.instance.getFont(fontResource),
		           null,
		           null,
		           null,
		           null);
	}

	public FontSpan(int fontResource,
	                FontStyle style,
	                FontWeight weight)
	{
		initialize(FontService.instance.getFont(fontResource),
		           style,
		           weight,
		           null,
		           null);
	}

	public FontSpan(Integer size,
		            Integer color)
	{
		initialize(null,
		           null,
		           null,
		           size,
		           color);
	}

	public FontSpan(int fontResource,
	                FontStyle style,
	                FontWeight weight,
	                Integer size,
	                Integer color)
	{
		initialize(FontService.instance.getFont(fontResource),
		           style,
		           weight,
		           size,
		           color);
	}

	public FontSpan(String name,
	                String style,
	                String weight)
	{
		// A null or empty name means no font change. Unknown style or weight names map to null and
		// then fall back to the defaults.
		initialize((((name != null) && (! name.isEmpty())) ? FontService.instance.getFont(name) : null),
		           FontStyle.fromName(style),
		           FontWeight.fromName(weight),
		           null,
		           null);
	}

	public FontSpan(String name,
		            String style,
		            String weight,
					Integer size,
					Integer color)
	{
		initialize((((name != null) && (! name.isEmpty())) ? FontService.instance.getFont(name) : null),
		           FontStyle.fromName(style),
		           FontWeight.fromName(weight),
		           size,
		           color);
	}

	private void initialize(Font font,
			                FontStyle style,
	                        FontWeight weight,
	                        Integer size,
	                        Integer color)
	{
		_font   = font;
		_style  = (style  != null) ? style  : FontStyle.NORMAL;
		_weight = (weight != null) ? weight : FontWeight.REGULAR;
		_size   = size;
		_color  = color;
	}

	@Override
	public void updateDrawState(TextPaint ds)
	{
		apply(ds,
			  _font,
			  _style,
			  _weight,
			  _size,
			  _color);
	}

	@Override
	public void updateMeasureState(TextPaint paint)
	{
		// Measuring must match drawing; without this, text would be laid out with the widget's own
		// metrics but drawn with this span's.
		apply(paint,
			  _font,
			  _style,
			  _weight,
			  _size,
			  _color);
	}

	private static void apply(Paint paint,
	                          Font font,
	                          FontStyle style,
	                          FontWeight weight,
	                          Integer size,
	                          Integer color)
	{
		if (font != null)
		{
			// If the font lacks this style and weight pair, this is null, and Paint then clears
			// any previous typeface.
			Typeface tf = font.getTypeface(style, weight);
			paint.setTypeface(tf);
		}

		// setTextSize takes pixels, so size must already be in pixels.
		if (size != null)
			paint.setTextSize(size);

		if (color != null)
			paint.setColor(color);
	}
}
