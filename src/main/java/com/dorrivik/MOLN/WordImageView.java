/*
 * Draws the drawable first, then writes the content description over it in black, centred, but
 * only while the drawable is a GradientDrawable and the description is non-empty. Setting any
 * other drawable stops the text without further code.
 */
package com.dorrivik.MOLN;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片按钮：占位图形（形状）上写出按钮的文字（contentDescription）；换成图片后不再写。
 */
public class WordImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (getDrawable() instanceof GradientDrawable && word != null && word.length() > 0) {
			// Text size is the smaller of 12 scaled pixels and the width per character, e.g. width
			// 60 px, 10 characters, scaledDensity 2 gives min(24, 6) = 6 px.
			paint.setTextSize(Math.min(12 * getResources().getDisplayMetrics().scaledDensity,
					getWidth() / (float) word.length()));
			// Ascent is negative, so this baseline centres the glyph box, e.g. height 40, ascent
			// -10, descent 3 gives (40 + 10 - 3) / 2 = 23.5, text spanning 13.5 to 26.5.
			canvas.drawText(word.toString(), getWidth() / 2f,
					(getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
		}
	}
}
