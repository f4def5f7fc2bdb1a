/*
 * Draws text anchored at (x, y). TOP moves the baseline down by one text size and vertical CENTER
 * by half of it. RIGHT shifts x left by the measured width and horizontal CENTER by half of it.
 * Any other alignment value leaves the point as the baseline start.
 */
package net.solvivan.walttendlite.db;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class TextRenderer {
	public static void drawAlignedText(Canvas canvas, Paint textPaint, float x, float y, String text, int vAlign,
			int hAlign) {
		float width = textPaint.measureText(text);
		float height = textPaint.getTextSize();

		switch (vAlign) {
			case Alignment.TOP:
				y += height;
				break;
			case Alignment.CENTER:
				y += height / 2f;
				break;
		}

		switch (hAlign) {
			case Alignment.RIGHT:
				x -= width;
				break;
			case Alignment.CENTER:
				x -= width / 2f;
				break;
		}
		canvas.drawText(text, x, y, textPaint);
	}
}
