/*
 * Draws step-count bar charts as bitmaps for one day, one week or one month. Each public render
 * method works out a local-time range and its x-axis markers, fills a ChartOptions with resource
 * strings, and passes both to drawChart. drawChart reads the RECORD_COUNT rows whose start falls
 * in the range and spreads each row's count across fixed-width columns. It then picks a round y
 * scale from the tallest column and paints axes, bars and texts onto a white 320 by 240 bitmap
 * through GraphRenderer and TextRenderer. Each chart opens and closes its own readable database.
 */
package net.solvivan.walttendlite.chart;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import net.solvivan.res.ArrayCodes;
import net.solvivan.res.MessageCodes;
import net.solvivan.walttendlite.db.Alignment;
import net.solvivan.walttendlite.db.AttendanceDbHelper;
import net.solvivan.walttendlite.db.Bar;
import net.solvivan.walttendlite.db.ChartLayout;
import net.solvivan.walttendlite.db.GraphRenderer;
import net.solvivan.walttendlite.db.Marker;
import net.solvivan.walttendlite.db.MarkerKind;
import net.solvivan.walttendlite.db.TextRenderer;
import net.solvivan.walttendlite.db.TimestampConverter;
import net.solvivan.walttendlite.model.RecordCount;

public final class ChartRenderer {
	private Context context;
	private AttendanceDbHelper database;
	private TimestampConverter timeConverter;

	public ChartRenderer(Context context, AttendanceDbHelper database) {
		super();
		this.context = context;
		this.database = database;
		this.timeConverter = new TimestampConverter();
	}

	/**
	 * Renders the range [from, to), both epoch milliseconds, with one bar per columnSpan
	 * milliseconds. X values given to GraphRenderer are offsets from from, so the values in
	 * markerList must be offsets too. A new bitmap is returned on every call.
	 */
	private Bitmap drawChart(ChartOptions chartOptions, long from, long to,
			long columnSpan, List<Marker> markerList) {
		// The table stores times as TimestampConverter keys, so the range bounds are converted
		// before the query, and each row's times are converted back with fromKey below.
		long dateStart = timeConverter.toGmtKey(from);
		long dateEnd = timeConverter.toGmtKey(to);

		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.query("RECORD_COUNT", //$NON-NLS-1$
				new String[] { "ID", "START_TIME", "END_TIME", "COUNT", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
						"RECORD_FLAG" }, //$NON-NLS-1$
				"? <= START_TIME AND START_TIME < ? AND RECORD_FLAG IN (?,?)", //$NON-NLS-1$
				new String[] { String.valueOf(dateStart),
						String.valueOf(dateEnd),
						String.valueOf(RecordCount.FLAG_NORMAL),
						String.valueOf(RecordCount.FLAG_TEMPORARY) }, null, null,
				"START_TIME"); //$NON-NLS-1$
		List<RecordCount> counts = new ArrayList<RecordCount>();
		while (cursor.moveToNext()) {
			long start = cursor.getLong(1);
			long end = cursor.getLong(2);
			long count = cursor.getLong(3);
			long flag = cursor.getLong(4);
			counts.add(new RecordCount(start, end, count, flag));
		}
		// Rows are copied into counts first so the cursor and database can be closed before any
		// drawing starts.
		cursor.close();
		db.close();

		List<Bar> bars = new ArrayList<Bar>();
		// One bar per span, starting at offset 0; when the range is not a whole number of spans,
		// the last bar reaches past to. A 24-hour day with 10-minute spans gives 144 bars.
		for (long left = 0; left < (to - from); left = left + columnSpan) {
			Bar bar = new Bar();
			bar.xStart = left;
			bar.xEnd = (left + columnSpan);
			bars.add(bar);
		}
		long sumCount = 0;
		for (Iterator<RecordCount> it = counts.iterator(); it.hasNext();) {
			RecordCount recordCount = it.next();
			sumCount += recordCount.getCount();
			long start = timeConverter.fromKey(recordCount.getStartTime()) - from;
			// Subtracting 1 ms makes an end that lies exactly on a column boundary belong to the
			// column before it.
			long end = timeConverter.fromKey(recordCount.getEndTime()) - 1L - from;

			// Spread the count evenly over the columns the record covers
			int columnStart = (int) (start / columnSpan);
			// Despite its name, columnEnd holds how many columns the row covers. With 10-minute
			// columns, a row from offset 600,000 to 1,800,000 gives start column 1 and end column
			// 1,799,999 / 600,000 = 2, so 2 - 1 + 1 = 2 columns, and each gets half the count.
			int columnEnd = (int) (end / columnSpan) - columnStart + 1;
			// A row that ends at or before its start would give zero or fewer columns; forcing 1
			// keeps the divisor nonzero and puts the whole count in the start column.
			if (columnEnd <= 0) {
				columnEnd = 1;
			}
			for (int i = columnStart; i < columnStart + columnEnd; i++) {
				// Shares that fall in columns outside the range are not drawn, yet sumCount above
				// already holds the row's full count.
				if (i >= 0 && i < bars.size()) {
					Bar bar = bars.get(i);
					bar.yEnd += (float) recordCount.getCount() / (float) columnEnd;
				}
			}
		}

		// max is the tallest bar value, or 0 when no row was found.
		float max = 0;
		for (Iterator<Bar> it = bars.iterator(); it.hasNext();) {
			Bar bar = it.next();
			max = Math.max(max, bar.yStart);
			max = Math.max(max, bar.yEnd);
		}
		// For max of 1 or more, digit is two less than the number of digits in max's integer part,
		// so yUnit is a tenth of the largest power of ten not above max, with 10 as the floor. For
		// max = 0, log10 gives negative infinity; its int cast minus 1 wraps to a large positive
		// value, so the max <= 0 test is what resets digit in that case.
		int digit = (int) Math.log10(max) - 1;
		if (digit <= 0 || max <= 0) {
			digit = 1;
		}
		int yUnit = (int) Math.pow(10, digit);
		// yMarkerSize is the number of unit steps to the top: the whole part of (max + 1) / yUnit
		// plus one, so yMax always lies above max. With max = 345 this gives yUnit 10, yMarkerSize
		// (int) 35.6 = 35 and yMax 350. With max = 2345 it gives yUnit 100, yMarkerSize 24 and
		// yMax 2400.
		int yMarkerSize = (int) (((max + 1) / Math.pow(10, digit)) + 1);
		int yMax = yMarkerSize * yUnit;
		List<Marker> yMarkerList = new ArrayList<Marker>();

		// Tick density depends on the step count. With 20 or more steps there is a labelled major
		// tick every 10 steps and a minor one every 5. With 5 to 19 steps there is a labelled
		// major tick every 5 and minor ticks between. With fewer than 5, every step gets a
		// labelled major tick. Labels show the step index rather than the value, and the zero tick
		// has none.
		if (yMarkerSize >= 20) {
			for (int i = 0; i <= yMarkerSize; i++) {
				if (i % 10 == 0) {
					Marker yMarker = new Marker();
					// yMax * i / yMarkerSize uses integer arithmetic and equals i * yUnit exactly,
					// because yMax is a multiple of yMarkerSize.
					yMarker.value = yMax * i / yMarkerSize;
					if (i > 0) {
						yMarker.label = String.valueOf(i);
					}
					yMarker.type = MarkerKind.MAJOR;
					yMarkerList.add(yMarker);
				} else if (i % 5 == 0) {
					Marker yMarker = new Marker();
					yMarker.value = yMax * i / yMarkerSize;
					yMarker.type = MarkerKind.MINOR;
					yMarkerList.add(yMarker);
				}
			}
		} else if (yMarkerSize >= 5) {
			for (int i = 0; i <= yMarkerSize; i++) {
				if (i % 5 == 0) {
					Marker yMarker = new Marker();
					yMarker.value = yMax * i / yMarkerSize;
					if (i > 0) {
						yMarker.label = String.valueOf(i);
					}
					yMarker.type = MarkerKind.MAJOR;
					yMarkerList.add(yMarker);
				} else {
					Marker yMarker = new Marker();
					yMarker.value = yMax * i / yMarkerSize;
					yMarker.type = MarkerKind.MINOR;
					yMarkerList.add(yMarker);
				}
			}
		} else {
			for (int i = 0; i <= yMarkerSize; i++) {
				Marker yMarker = new Marker();
				yMarker.value = yMax * i / yMarkerSize;
				if (i > 0) {
					yMarker.label = String.valueOf(i);
				}
				yMarker.type = MarkerKind.MAJOR;
				yMarkerList.add(yMarker);
			}
		}

		// The layout is fixed: the 288 by 160 plot plus its margins makes a 320 by 240 bitmap.
		ChartLayout layout = new ChartLayout();
		layout.marginTop = 40;
		layout.marginBottom = 40;
		layout.marginLeft = 17;
		layout.marginRight = 15;
		layout.plotWidth = 288;
		layout.plotHeight = 160;
		layout.xMin = 0;
		layout.xMax = to - from;
		layout.yMin = 0;
		layout.yMax = yMax;
		layout.axisTitle = chartOptions.axisTitle;
		// valueFormat receives yUnit and the constant 10 as its two arguments. This caption is the
		// only text that carries yUnit, because the tick labels show step indices.
		layout.unitLabel = String.format(chartOptions.valueFormat, yUnit, 10);
		layout.textGap = chartOptions.gap;

		Paint textPaint = new Paint();
		textPaint.setTextSize(chartOptions.textSize);
		textPaint.setFakeBoldText(true);
		textPaint.setAntiAlias(true);

		int width = (int) (layout.marginLeft + layout.plotWidth + layout.marginRight);
		int height = (int) (layout.marginTop + layout.plotHeight + layout.marginBottom);
		// RGB_565 has no alpha channel, so the white fill is the background for everything drawn
		// after it.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		bitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		GraphRenderer.drawGraph(canvas, layout, markerList, yMarkerList, bars);
		// This local gap insets the header texts from the bitmap edges by half the text size. It
		// is separate from chartOptions.gap, which becomes layout.textGap.
		float gap = chartOptions.textSize / 2;
		if (chartOptions.topLeftText != null) {
			TextRenderer.drawAlignedText(canvas, textPaint, gap, gap,
					chartOptions.topLeftText, Alignment.TOP, Alignment.LEFT);
		}
		if (chartOptions.topRightText != null) {
			TextRenderer.drawAlignedText(canvas, textPaint, width - gap, gap,
					chartOptions.topRightText, Alignment.TOP, Alignment.RIGHT);
		}
		if (chartOptions.bottomText != null) {
			// bottomText is a format string that receives the total count of all queried rows.
			String text = String.format(chartOptions.bottomText, sumCount);
			float left = layout.marginLeft;
			// The total sits two text gaps below the plot's bottom edge, aligned with the plot's
			// left side.
			float top = layout.marginTop + layout.plotHeight + layout.textGap * 2;
			TextRenderer.drawAlignedText(canvas, textPaint, left, top, text,
					Alignment.TOP, Alignment.LEFT);
		}
		return bitmap;
	}

	/**
	 * Charts one local calendar day in 10-minute columns, with hour ticks labelled every third
	 * hour. This GregorianCalendar constructor gives midnight in the default time zone, and end is
	 * the next midnight.
	 */
	public final Bitmap renderDay(GregorianCalendar date) {
		GregorianCalendar start = new GregorianCalendar(date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DATE));
		GregorianCalendar end = new GregorianCalendar(date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DATE));
		end.add(Calendar.DATE, 1);
		long startTime = start.getTimeInMillis();
		long endTime = end.getTimeInMillis();

		List<Marker> markerList = new ArrayList<Marker>();
		for (int i = 0; i <= 24; i++) {
			Marker xMarker = new Marker();
			// The hour offsets assume a 24-hour day. At i = 24 the end line sits at 86,400,000 ms,
			// which still fits in int arithmetic.
			xMarker.value = (i) * 60 * 60 * 1000;
			if (i % 3 == 0) {
				xMarker.type = MarkerKind.MAJOR;
				xMarker.label = String.valueOf(i);
			} else {
				xMarker.type = MarkerKind.MINOR;
			}
			markerList.add(xMarker);
		}

		Resources res = context.getResources();
		ChartOptions options = new ChartOptions();
		options.topRightText = res.getString(MessageCodes.chartHeader);
		options.topLeftText = DateFormat.getDateInstance(DateFormat.MEDIUM)
				.format(new Date(startTime));
		options.bottomText = res.getString(MessageCodes.totalCountFormat);
		options.axisTitle = res.getString(MessageCodes.hourAxisTitle);
		options.valueFormat = res.getString(MessageCodes.tenMinuteValueFormat);

		// 1000 * 60 * 10 = 600,000 ms, so each column is ten minutes wide.
		return this.drawChart(options, startTime, endTime, 1000 * 60 * 10,
				markerList);
	}

	/**
	 * Uses the same range and x markers as renderDay, but with one-hour columns and the plain
	 * valueFormat resource.
	 */
	public final Bitmap renderDayHours(GregorianCalendar date) {
		GregorianCalendar start = new GregorianCalendar(date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DATE));
		GregorianCalendar end = new GregorianCalendar(date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DATE));
		end.add(Calendar.DATE, 1);
		long startTime = start.getTimeInMillis();
		long endTime = end.getTimeInMillis();

		List<Marker> markerList = new ArrayList<Marker>();
		for (int i = 0; i <= 24; i++) {
			Marker xMarker = new Marker();
			xMarker.value = (i) * 60 * 60 * 1000;
			if (i % 3 == 0) {
				xMarker.type = MarkerKind.MAJOR;
				xMarker.label = String.valueOf(i);
			} else {
				xMarker.type = MarkerKind.MINOR;
			}
			markerList.add(xMarker);
		}

		Resources res = context.getResources();
		ChartOptions options = new ChartOptions();
		options.topRightText = res.getString(MessageCodes.chartHeader);
		options.topLeftText = DateFormat.getDateInstance(DateFormat.MEDIUM)
				.format(new Date(startTime));
		options.bottomText = res.getString(MessageCodes.totalCountFormat);
		options.axisTitle = res.getString(MessageCodes.hourAxisTitle);
		options.valueFormat = res.getString(MessageCodes.valueFormat);

		return this.drawChart(options, startTime, endTime, 1000 * 60 * 60,
				markerList);
	}

	/**
	 * Charts the calendar week that contains date, with one column per day, starting on the first
	 * day of week of the default locale. Clearing start first zeroes its time fields, so the range
	 * begins at midnight.
	 */
	public final Bitmap renderWeek(GregorianCalendar date) {
		GregorianCalendar start = new GregorianCalendar();
		GregorianCalendar end = new GregorianCalendar();

		start.clear();
		start.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
		// Back to the week's first day: a week across New Year is not in the date's calendar year.
		start.add(Calendar.DATE, -((start.get(Calendar.DAY_OF_WEEK) - start.getFirstDayOfWeek() + 7) % 7));
		// Example of the shift above: with Sunday (1) as first day and a Wednesday (4) date, (4 -
		// 1 + 7) % 7 = 3 days back. With Monday (2) first and a Sunday (1) date, (1 - 2 + 7) % 7 =
		// 6. end is one week after start.
		end.setTimeInMillis(start.getTimeInMillis());
		end.add(Calendar.WEEK_OF_YEAR, 1);

		long startTime = start.getTimeInMillis();
		long endTime = end.getTimeInMillis();

		String[] dayOfWeekLabels = context.getResources().getStringArray(
				ArrayCodes.dayOfWeekFormats);
		List<Marker> markerList = new ArrayList<Marker>();
		GregorianCalendar dateTmp = new GregorianCalendar();
		dateTmp.setTimeInMillis(startTime);
		// The loop includes end so the closing day line is drawn; only the seven days before end
		// get a label.
		while (dateTmp.compareTo(end) <= 0) {
			int dom = dateTmp.get(Calendar.DATE);
			int dow = dateTmp.get(Calendar.DAY_OF_WEEK);

			Marker marker = new Marker();
			marker.value = dateTmp.getTimeInMillis() - startTime;
			marker.type = MarkerKind.MAJOR;
			markerList.add(marker);

			if (dateTmp.compareTo(end) < 0) {
				// Day label placed at noon of the day
				Marker labelMarker = new Marker();
				// dayOfWeekLabels is indexed by DAY_OF_WEEK - 1, Sunday first, and each entry is a
				// format string that receives the day of month.
				labelMarker.label = String.format(dayOfWeekLabels[dow - 1], dom);
				labelMarker.value = marker.value + 43200000;
				if (dow == Calendar.SUNDAY) {
					labelMarker.color = Color.RED;
				} else if (dow == Calendar.SATURDAY) {
					labelMarker.color = Color.BLUE;
				} else {
					labelMarker.color = Color.BLACK;
				}
				markerList.add(labelMarker);
			}

			dateTmp.add(Calendar.DATE, 1);
		}

		Resources res = context.getResources();
		ChartOptions options = new ChartOptions();
		options.topRightText = res.getString(MessageCodes.chartHeader);
		// The range text uses endTime - 1 so it shows the week's last day instead of the next
		// week's first day.
		options.topLeftText = DateFormat.getDateInstance(DateFormat.MEDIUM)
				.format(new Date(startTime))
				+ " - "
				+ DateFormat.getDateInstance(DateFormat.MEDIUM).format(
						new Date(endTime - 1));
		options.bottomText = res.getString(MessageCodes.totalCountFormat);
		options.axisTitle = res.getString(MessageCodes.dayAxisTitle);
		options.valueFormat = res.getString(MessageCodes.valueFormat);

		return drawChart(options, startTime, endTime, 1000 * 60 * 60 * 24,
				markerList);
	}

	/**
	 * Charts one calendar month with one column per day. After clear(), setting only year and
	 * month leaves the day at 1 and the time at midnight. Adding one month to end rolls December
	 * into January of the next year.
	 */
	public final Bitmap renderMonth(GregorianCalendar date) {
		GregorianCalendar start = new GregorianCalendar();
		GregorianCalendar end = new GregorianCalendar();

		start.clear();
		start.set(Calendar.YEAR, date.get(Calendar.YEAR));
		start.set(Calendar.MONTH, date.get(Calendar.MONTH));
		end.clear();
		end.set(Calendar.YEAR, date.get(Calendar.YEAR));
		end.set(Calendar.MONTH, date.get(Calendar.MONTH));
		end.add(Calendar.MONTH, 1);

		long startTime = start.getTimeInMillis();
		long endTime = end.getTimeInMillis();

		List<Marker> markerList = new ArrayList<Marker>();
		GregorianCalendar dateTmp = new GregorianCalendar();
		dateTmp.setTimeInMillis(startTime);
		while (dateTmp.compareTo(end) <= 0) {
			int dom = dateTmp.get(Calendar.DATE);
			int dow = dateTmp.get(Calendar.DAY_OF_WEEK);
			Marker marker = new Marker();
			marker.value = dateTmp.getTimeInMillis() - startTime;
			// Day lines are major at the month's first day and on each Sunday, so the closing line
			// at the next month's first day is major too.
			if (dom == 1 || dow == Calendar.SUNDAY) {
				marker.type = MarkerKind.MAJOR;
			} else {
				marker.type = MarkerKind.MINOR;
			}
			if (dateTmp.compareTo(end) < 0) {
				// Day label placed at noon of the day
				Marker labelMarker = new Marker();
				labelMarker.label = String.valueOf(dom);
				labelMarker.value = marker.value + 43200000;
				if (dow == Calendar.SUNDAY) {
					labelMarker.color = Color.RED;
				} else if (dow == Calendar.SATURDAY) {
					labelMarker.color = Color.BLUE;
				} else {
					labelMarker.color = Color.BLACK;
				}
				markerList.add(labelMarker);
			}
			markerList.add(marker);

			dateTmp.add(Calendar.DATE, 1);
		}

		Resources res = context.getResources();
		ChartOptions options = new ChartOptions();
		options.topRightText = res.getString(MessageCodes.chartHeader);
		// endTime - 1 makes the range text end on the month's last day.
		options.topLeftText = (DateFormat.getDateInstance(DateFormat.MEDIUM)
				.format(new Date(startTime))
				+ " - " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(
				new Date(endTime - 1)));
		options.bottomText = res.getString(MessageCodes.totalCountFormat);
		options.axisTitle = res.getString(MessageCodes.dayAxisTitle);
		options.valueFormat = res.getString(MessageCodes.valueFormat);

		return drawChart(options, startTime, endTime, 1000 * 60 * 60 * 24,
				markerList);
	}

}
