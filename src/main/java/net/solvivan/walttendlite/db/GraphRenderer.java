/*
 * Draws a bar chart onto a Canvas in a fixed order, so later items paint over earlier ones. The
 * order is y-axis markers, then x-axis markers, then filled blue bars, then the axis title and
 * unit label. All positions come from mapping data values linearly into the plot rectangle that
 * ChartLayout gives as margins and a plot size. Text is placed through
 * TextRenderer.drawAlignedText with layout.textGap as the font size.
 */
package net.solvivan.walttendlite.db;

import static net.solvivan.walttendlite.db.TextRenderer.drawAlignedText;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import java.util.List;

public final class GraphRenderer {
	public static void drawGraph(Canvas canvas, ChartLayout layout, List<Marker> markersX, List<Marker> markersY,
			List<Bar> bars) {
		Paint guideLinePaint = new Paint();
		Paint subGuideLinePaint = new Paint();
		Paint barPaint = new Paint();
		Paint textPaint = new Paint();
		Paint boldTextPaint = new Paint();

		guideLinePaint.setColor(Color.GRAY);
		subGuideLinePaint.setColor(Color.LTGRAY);
		barPaint.setColor(Color.BLUE);
		barPaint.setStyle(Style.FILL);

		textPaint.setTextSize(layout.textGap);
		textPaint.setAntiAlias(true);
		boldTextPaint.setFakeBoldText(true);
		boldTextPaint.setTextSize(layout.textGap);
		boldTextPaint.setAntiAlias(true);

		for (Marker marker : markersY) {
			// The y axis is inverted: yMin maps to the plot's bottom edge and yMax to marginTop.
			// For example, with yMin 0, yMax 100, marginTop 10 and plotHeight 200, a value of 25
			// gives 10 + 200 - 50 = 160.
			float y = layout.marginTop + layout.plotHeight
					- (layout.plotHeight * (marker.value - layout.yMin) / (layout.yMax - layout.yMin));
			if (marker.label != null) {
				textPaint.setColor(marker.color);
				// The label is centred vertically on the line and ends at the plot's left edge.
				drawAlignedText(canvas, textPaint, layout.marginLeft, y, marker.label, Alignment.CENTER, Alignment.RIGHT);
			}
			// MAJOR markers get a gray guide line and MINOR markers a light gray one. Any other
			// type draws only its label.
			if (marker.type == MarkerKind.MAJOR) {
				canvas.drawLine(layout.marginLeft, y, layout.marginLeft + layout.plotWidth, y, guideLinePaint);
			}
			if (marker.type == MarkerKind.MINOR) {
				canvas.drawLine(layout.marginLeft, y, layout.marginLeft + layout.plotWidth, y, subGuideLinePaint);
			}
		}
		for (Marker marker : markersX) {
			// For example, with xMin 0, xMax 24, marginLeft 40 and plotWidth 240, a value of 6
			// maps to 40 + 60 = 100.
			float x = layout.marginLeft + (layout.plotWidth * (marker.value - layout.xMin) / (layout.xMax - layout.xMin));
			if (marker.label != null) {
				textPaint.setColor(marker.color);
				// The label hangs below the plot's bottom edge, centred on x.
				drawAlignedText(canvas, textPaint, x, layout.marginTop + layout.plotHeight, marker.label, Alignment.TOP,
						Alignment.CENTER);
			}
			if (marker.type == MarkerKind.MAJOR) {
				canvas.drawLine(x, layout.marginTop, x, layout.marginTop + layout.plotHeight, guideLinePaint);
			}
			if (marker.type == MarkerKind.MINOR) {
				canvas.drawLine(x, layout.marginTop, x, layout.marginTop + layout.plotHeight, subGuideLinePaint);
			}
		}
		for (Bar bar : bars) {
			float left = layout.marginLeft + (layout.plotWidth * (bar.xStart - layout.xMin) / (layout.xMax - layout.xMin));
			float right = layout.marginLeft + (layout.plotWidth * (bar.xEnd - layout.xMin) / (layout.xMax - layout.xMin));
			float top = layout.marginTop + layout.plotHeight
					- (layout.plotHeight * (bar.yStart - layout.yMin) / (layout.yMax - layout.yMin));
			float bottom = layout.marginTop + layout.plotHeight
					- (layout.plotHeight * (bar.yEnd - layout.yMin) / (layout.yMax - layout.yMin));

			float temp;
			// The swaps make the rectangle valid whichever end of the bar is larger. They are
			// needed because the inverted y mapping turns the lower value into the larger pixel
			// coordinate.
			if (left > right) {
				temp = left;
				left = right;
				right = temp;
			}
			if (top > bottom) {
				temp = top;
				top = bottom;
				bottom = temp;
			}
			canvas.drawRect(left, top, right, bottom, barPaint);
		}

		// Axis annotation.
		textPaint.setColor(Color.BLACK);
		// The title's right edge and top sit one textGap beyond the plot's bottom-right corner.
		drawAlignedText(canvas, boldTextPaint, layout.marginLeft + layout.plotWidth + layout.textGap,
				layout.marginTop + layout.plotHeight + layout.textGap, layout.axisTitle, Alignment.TOP, Alignment.RIGHT);
		// The unit label is anchored one textGap left of the plot's left edge and half a textGap
		// above its top.
		drawAlignedText(canvas, boldTextPaint, layout.marginLeft - layout.textGap, layout.marginTop - layout.textGap / 2f,
				layout.unitLabel, Alignment.BOTTOM, Alignment.LEFT);
	}
}
