/*
 * A GridView that can be switched to measure its full content height. When expanded, it replaces
 * the incoming height spec with a large AT_MOST bound, so the grid sizes itself to hold all its
 * rows. This lets it sit inside a scrolling parent without scrolling on its own. Otherwise it
 * measures like a normal GridView.
 */
package com.gartenix.lagoonatv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView
{

    /**
     * Read on every measure pass; false keeps normal GridView measuring.
     */
    boolean expanded = false;

    public ExpandableHeightGridView(Context context)
    {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (isExpanded())
        {
            // The large AT_MOST bound lets GridView grow to fit every row instead of being capped
            // by the parent's height.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0x00FFFFFF, MeasureSpec.AT_MOST));
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Nothing is re-laid out here; the change takes effect on the next measure pass, so callers
     * should request a layout if the view is already shown.
     */
    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }
}
