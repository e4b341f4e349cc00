/*
 * A VideoView that fills whatever size its parent offers instead of keeping the video's aspect
 * ratio. getDefaultSize(0, spec) returns the spec's size for EXACTLY and AT_MOST, and 0 for
 * UNSPECIFIED, so the video may be stretched.
 */
package com.gartenix.lagoonatv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomizedVideoView extends VideoView
{

    public CustomizedVideoView(Context context)         {
        super(context);
    }

    public CustomizedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
