/*
 * Draws a ring-shaped busy indicator as a custom View. Each onDraw works out one centreline radius
 * from the padded content box and the thicker stroke, then draws the rim, the optional contour
 * circles and the bar around it with one shared Paint. While spinning, onDraw draws a short arc at
 * mSpinAngle, advances the angle and asks for the next animation frame, so the motion is driven by
 * drawing itself; stopped, the bar is a full ring. Setters store their value and invalidate.
 */
package com.gartenix.lagoonatv.ui.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular busy indicator: a rim with a bar of fixed length that spins around it while spin()
 * is in effect. Stopped, the bar fills the whole circle. Sizes are in pixels, angles in degrees.
 */
public class CircleProgressView extends View {

    private static final int ContourColor = 0xAA000000;

    private int mInnerContourSize = 1;
    private int mOuterContourSize = 1;
    private int mRimWidth = 40;
    private int mBarWidth = 40;
    private int mBarColor = 0xAA1E88E5;
    private int mRimColor = 0xAADDDDDD;
    private int mSpinBarColor = Color.WHITE;
    /**
     * Length of the spinning arc in degrees.
     */
    private float mSpinningBarLength = 42;
    /**
     * Degrees added per drawn frame, so the real speed follows the frame rate.
     */
    private float mSpinSpeed = 2.8f;

    private boolean mSpinning = false;
    /**
     * Not reset by stopSpinning, so spinning again resumes from the last angle.
     */
    private float mSpinAngle = 0;

    /**
     * Shared by every stroke; each draw sets width and colour before drawing.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleRect = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setInnerContourSize(int size) {
        mInnerContourSize = size;
        invalidate();
    }

    public void setOuterContourSize(int size) {
        mOuterContourSize = size;
        invalidate();
    }

    public void setRimWidth(int width) {
        mRimWidth = width;
        invalidate();
    }

    public void setBarWidth(int width) {
        mBarWidth = width;
        invalidate();
    }

    public void setBarColor(int color) {
        mBarColor = color;
        invalidate();
    }

    public void setRimColor(int color) {
        mRimColor = color;
        invalidate();
    }

    public void setSpinningBarLength(float degrees) {
        mSpinningBarLength = degrees;
        invalidate();
    }

    public void setSpinSpeed(float degreesPerFrame) {
        // No invalidate: the speed is only read while spinning, on the next frame.
        mSpinSpeed = degreesPerFrame;
    }

    public void setSpinBarColor(int color) {
        mSpinBarColor = color;
        invalidate();
    }

    public void spin() {
        // The invalidate draws the first frame; each onDraw then requests the next.
        mSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        mSpinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius makes room for the thicker of rim and bar so both fit.
        float stroke = Math.max(mRimWidth, mBarWidth);
        // Content 200 by 200, rim and bar 40, outer contour 1: (200 - 40) / 2 - 1 = 79, the
        // centreline of the strokes.
        float radius = (Math.min(width, height) - stroke) / 2 - mOuterContourSize;
        if (radius <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        mCircleRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        drawCircle(canvas, radius, mRimWidth, mRimColor);
        if (mOuterContourSize > 0) {
            // Placed just outside the stroke: 79 + 20 + 0.5 = 99.5, so a 1 px contour ends at 100,
            // half the box.
            drawCircle(canvas, radius + stroke / 2 + mOuterContourSize / 2f, mOuterContourSize, ContourColor);
        }
        if (mInnerContourSize > 0) {
            // Placed just inside the stroke: 79 - 20 - 0.5 = 58.5.
            drawCircle(canvas, radius - stroke / 2 - mInnerContourSize / 2f, mInnerContourSize, ContourColor);
        }

        mPaint.setStrokeWidth(mBarWidth);
        if (mSpinning) {
            mPaint.setColor(mSpinBarColor);
            // The -90 offset puts angle 0 at twelve o'clock; the arc runs clockwise for
            // mSpinningBarLength degrees.
            canvas.drawArc(mCircleRect, mSpinAngle - 90, mSpinningBarLength, false, mPaint);
            // The modulo keeps the angle within 0 to 360 for a positive speed.
            mSpinAngle = (mSpinAngle + mSpinSpeed) % 360;
            // The next frame is only requested while spinning, so stopSpinning ends the loop at
            // the following draw.
            postInvalidateOnAnimation();
        } else {
            mPaint.setColor(mBarColor);
            canvas.drawArc(mCircleRect, -90, 360, false, mPaint);
        }
    }

    private void drawCircle(Canvas canvas, float radius, float strokeWidth, int color) {
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(color);
        // The centre comes from mCircleRect, so this must run after onDraw has set that rectangle.
        canvas.drawCircle(mCircleRect.centerX(), mCircleRect.centerY(), radius, mPaint);
    }
}
