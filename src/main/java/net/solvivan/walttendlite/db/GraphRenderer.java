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

		textPaint.setTextSize(layout.textSize);
		textPaint.setAntiAlias(true);
		boldTextPaint.setFakeBoldText(true);
		boldTextPaint.setTextSize(layout.textSize);
		boldTextPaint.setAntiAlias(true);

		for (Marker marker : markersY) {
			float y = layout.top + layout.height
					- (layout.height * (marker.value - layout.minY) / (layout.maxY - layout.minY));
			if (marker.label != null) {
				textPaint.setColor(marker.color);
				drawAlignedText(canvas, textPaint, layout.left, y, marker.label, Alignment.CENTER, Alignment.RIGHT);
			}
			if (marker.type == MarkerKind.MAJOR) {
				canvas.drawLine(layout.left, y, layout.left + layout.width, y, guideLinePaint);
			}
			if (marker.type == MarkerKind.MINOR) {
				canvas.drawLine(layout.left, y, layout.left + layout.width, y, subGuideLinePaint);
			}
		}
		for (Marker marker : markersX) {
			float x = layout.left + (layout.width * (marker.value - layout.minX) / (layout.maxX - layout.minX));
			if (marker.label != null) {
				textPaint.setColor(marker.color);
				drawAlignedText(canvas, textPaint, x, layout.top + layout.height, marker.label, Alignment.TOP,
						Alignment.CENTER);
			}
			if (marker.type == MarkerKind.MAJOR) {
				canvas.drawLine(x, layout.top, x, layout.top + layout.height, guideLinePaint);
			}
			if (marker.type == MarkerKind.MINOR) {
				canvas.drawLine(x, layout.top, x, layout.top + layout.height, subGuideLinePaint);
			}
		}
		for (Bar bar : bars) {
			float left = layout.left + (layout.width * (bar.xStart - layout.minX) / (layout.maxX - layout.minX));
			float right = layout.left + (layout.width * (bar.xEnd - layout.minX) / (layout.maxX - layout.minX));
			float top = layout.top + layout.height
					- (layout.height * (bar.yStart - layout.minY) / (layout.maxY - layout.minY));
			float bottom = layout.top + layout.height
					- (layout.height * (bar.yEnd - layout.minY) / (layout.maxY - layout.minY));

			float temp;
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
		drawAlignedText(canvas, boldTextPaint, layout.left + layout.width + layout.textSize,
				layout.top + layout.height + layout.textSize, layout.xLabel, Alignment.TOP, Alignment.RIGHT);
		drawAlignedText(canvas, boldTextPaint, layout.left - layout.textSize, layout.top - layout.textSize / 2f,
				layout.yLabel, Alignment.BOTTOM, Alignment.LEFT);
	}
}
