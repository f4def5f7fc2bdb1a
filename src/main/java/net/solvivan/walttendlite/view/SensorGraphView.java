/*
 * Draws a scrolling trace of sensor samples scaled to -1..1. addSample paints one column per
 * sample into an off-screen bitmap at mCursorX and wraps to 0 at the right edge. onDraw copies the
 * bitmap in two pieces, so the newest column ends at the right. mBufferCanvas is the lock shared
 * by addSample, onDraw and onSizeChanged, so the three never touch the bitmap at once. Samples
 * that arrive before the first size change are dropped, because no bitmap exists yet.
 */
package net.solvivan.walttendlite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import net.solvivan.walttendlite.db.SensorType;

public class SensorGraphView extends View {
    /**
     * Previous sample. It starts at 0, so the first segment begins at the center line.
     */
    private float mLastValue;

    private Bitmap mBitmap;

    private Canvas mBufferCanvas;

    private Paint mCenterPaint;

    private Paint mValuePaint;

    private Paint mLinePaint;

    /**
     * Next column to draw in the bitmap.
     */
    private int mCursorX;

    /**
     * Fraction of the half height at which the red limit lines sit; 0 or less hides them.
     */
    private float mLimitRatio;

    public SensorGraphView(Context context) {
        super(context);
        initPaints();
    }

    public SensorGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SensorGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(1.0f);

        mCenterPaint = new Paint();
        mCenterPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mCenterPaint.setColor(Color.BLACK);
        mCenterPaint.setStyle(Paint.Style.STROKE);
        mCenterPaint.setStrokeWidth(1.0f);

        mValuePaint = new Paint();
        mValuePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setColor(Color.BLUE);
        mValuePaint.setStyle(Paint.Style.STROKE);
        mValuePaint.setStrokeWidth(1.0f);

        mBufferCanvas = new Canvas();

    }

    public final void setLimitRatio(float limitRatio) {
        mLimitRatio = limitRatio;
    }

    public final void addSample(int sensorType, float value) {
        synchronized (mBufferCanvas) {
            if (mBitmap != null) {
                int centerY = mBitmap.getHeight() / 2;

                // Maps -1..1 onto the bitmap height with positive values downward: with height
                // 160, centerY is 80 and 0.5 gives 120.
                int startY = (int) (mLastValue * centerY + centerY);
                int endY = (int) (value * centerY + centerY);

                // Set again on every sample because onDraw switches this shared paint to red for
                // the limit lines.
                mValuePaint.setColor(Color.BLACK);
                if (sensorType == SensorType.TYPE_PRIMARY) {
                    mLinePaint.setColor(Color.GREEN);
                } else if (sensorType == SensorType.TYPE_SECONDARY) {
                    mLinePaint.setColor(Color.BLUE);
                } else {
                    mLinePaint.setColor(Color.WHITE);
                }
                // The full-height line, colored by sensor type, overwrites the column before the
                // new segment is drawn.
                mBufferCanvas.drawLine(mCursorX, 0, mCursorX, mBitmap.getHeight(), mLinePaint);

                mBufferCanvas.drawLine(mCursorX - 1, startY, mCursorX, endY, mValuePaint);
                mBufferCanvas.drawLine(mCursorX - 1, centerY, mCursorX, centerY, mCenterPaint);

                // When the cursor reaches the width it restarts at 0, and the segment and center
                // mark are drawn again there.
                if (mCursorX >= mBitmap.getWidth()) {
                    mCursorX = 0;
                    mBufferCanvas.drawLine(mCursorX - 1, startY, mCursorX, endY, mValuePaint);
                    mBufferCanvas.drawLine(mCursorX - 1, centerY, mCursorX, centerY, mCenterPaint);
                } else {
                    mCursorX++;
                }

                mLastValue = value;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (mBufferCanvas) {
            if (mBitmap != null) {
                // Shifting left by mCursorX and drawing a second copy one width later puts the
                // oldest column at the left edge.
                canvas.drawBitmap(mBitmap, -mCursorX, 0, mLinePaint);
                canvas.drawBitmap(mBitmap, mBitmap.getWidth() - mCursorX, 0, mLinePaint);

                if(mLimitRatio>0f){
                    int centerY = mBitmap.getHeight() / 2;
                    // E.g. centerY 80 and ratio 0.5 put the lines at y 40 and 120. They are drawn
                    // on the view canvas, not the bitmap, so they never scroll.
                    int limit = (int)(centerY*mLimitRatio);
                    mValuePaint.setColor(Color.RED);
                    canvas.drawLine(0, centerY+limit, mBitmap.getWidth(), centerY+limit, mValuePaint);
                    canvas.drawLine(0, centerY-limit, mBitmap.getWidth(), centerY-limit, mValuePaint);

                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int finalWidth, finalHeight;
        // Only an exact size is used; AT_MOST and UNSPECIFIED fall back to 160 by 160 pixels.
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
        case MeasureSpec.EXACTLY:
            finalWidth = MeasureSpec.getSize(widthMeasureSpec);
            break;
        default:
            finalWidth = (int) DEFAULT_SIZE.x;
        }
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
        case MeasureSpec.EXACTLY:
            finalHeight = MeasureSpec.getSize(heightMeasureSpec);
            break;
        default:
            finalHeight = (int) DEFAULT_SIZE.y;
        }

        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        synchronized (mBufferCanvas) {
            // Each resize replaces the bitmap with a white one holding only a center line,
            // discarding the drawn history. mCursorX is kept.
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            mBufferCanvas.setBitmap(mBitmap);
            mBufferCanvas.drawColor(Color.WHITE);

            int centerY = mBitmap.getHeight() / 2;
            mBufferCanvas.drawLine(0, centerY, mBitmap.getWidth(), centerY, mCenterPaint);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    static final PointF DEFAULT_SIZE = new PointF(160, 160);
}
