/*
 * Plays an animated GIF from a raw resource by decoding it as a Movie and redrawing it
 * continuously. Each onDraw computes the current frame time from the uptime clock modulo the
 * movie's duration. It renders that frame into an off-screen bitmap, scales it to the stored
 * parent size, and invalidates to schedule the next frame. The parent size set through
 * setmParentViewSize drives both measuring and scaling, so it must be set before a movie is shown.
 */
package com.gartenix.lagoonatv.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

// view for displaying image with format of gif

public class GIFView extends View
{

    /**
     * Fallback loop length in milliseconds for a movie that reports a duration of 0; it keeps the
     * modulo in updateAnimtionTime from dividing by zero.
     */
    private static final int AnimationDuration = 500;


    private int                     mParentViewWidth;
    private int                     mParentViewHeight;
    private int                     mMovieResourceId;
    private Movie                   mMovie;
    private long                    mMovieStart;
    private int                     mCurrentAnimationTime;

    /**
     * Call with positive sizes before a movie is drawn: onMeasure uses these values as the view
     * size, drawGif scales each frame to them, and createScaledBitmap rejects a zero width or
     * height.
     */
    public void setmParentViewSize(int parentWidth, int parentHeight) {
        mParentViewWidth    = parentWidth;
        mParentViewHeight   = parentHeight;

        ViewGroup.LayoutParams layoutParams  = this.getLayoutParams  ();
        if (layoutParams != null) {
            layoutParams.width  = parentWidth;
            layoutParams.height = parentHeight;
            setLayoutParams(layoutParams);
        }

        requestLayout();
    }

    public GIFView(Context Ctx, AttributeSet attrs)
    {
        super(Ctx, attrs);

        mParentViewWidth        = 0;
        mParentViewHeight       = 0;
        mMovieStart             = 0;
        mCurrentAnimationTime   = 0;

        // setLayerType exists only from Honeycomb on; it makes this view's layer render in
        // software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setImageResource(int movieResourceId)
    {

        mMovieResourceId    = movieResourceId;
        // Decoding runs on the calling thread. mMovieStart is not reset, so a newly set movie
        // keeps timing from the first movie's start.
        mMovie              = Movie.decodeStream(getResources().openRawResource(mMovieResourceId));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent's measure specs are ignored whenever a movie is loaded.
        if (mMovie != null) {
            setMeasuredDimension(mParentViewWidth, mParentViewHeight);
        }
        else
        {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mMovie != null)
        {
            updateAnimtionTime();
            drawGif(canvas);
            // Invalidating from inside onDraw schedules the next draw, so the animation keeps
            // running for as long as the view is drawn.
            invalidate();
        }
        else
        {
            drawGif(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Returns -1 when no movie is loaded, otherwise the movie's own duration, which may be 0.
     */
    public int animationDuration() {

        int retValue = -1;

        if (mMovie != null) {

            retValue = mMovie.duration();
        }

        return  retValue;
    }

    private void updateAnimtionTime()
    {
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0)
        {
            mMovieStart = now;
        }
        int dur = mMovie.duration();
        if (dur == 0)
        {
            dur = AnimationDuration;
        }
        // Example: with a duration of 1200 ms and 2500 ms since the first frame, 2500 % 1200 =
        // 100, so playback loops back to 100 ms.
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

    private void drawGif(Canvas canvas)
    {
        if (mMovie == null)
        {
            return;
        }

        int gifWidth    = mMovie.width();
        int gifHeight   = mMovie.height();

        int mapWidth    = getWidth();
        int mapHeight   = getHeight();

        mMovie.setTime(mCurrentAnimationTime);

        // render the frame off-screen, then draw it scaled to the parent size
        if (canvas != null)
        {
            // RGB_565 stores no alpha channel, so transparent GIF pixels are drawn opaque.
            Bitmap bmp = Bitmap.createBitmap(mMovie.width(), mMovie.height(), Bitmap.Config.RGB_565);

            if (bmp  != null) {

                Canvas tmpCanvas    = new Canvas(bmp);
                mMovie.draw(tmpCanvas, 0, 0);

                // With filtering off, scaling uses nearest-neighbour sampling. Both bitmaps are
                // allocated for every frame and recycled right after drawing.
                Bitmap scaledBM = Bitmap.createScaledBitmap(bmp, mParentViewWidth, mParentViewHeight, false);

                if (scaledBM != null) {

                    canvas.drawBitmap(scaledBM, 0, 0, null);
                    scaledBM.recycle();
                }
                bmp.recycle();
            }
        }
    }
}
