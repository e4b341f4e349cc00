/*
 * Wraps an activity's content so a panel can be revealed on its left. The constructor must run
 * after setContentView: it moves the existing children of android.R.id.content into mAboveView,
 * puts a 240 dp panel beneath them and installs itself as the content. Opening and closing animate
 * mAboveView's translationX; mLeftOpened changes as soon as an animation starts, and the panel is
 * hidden only once a close has finished without a reopen. While open, touches on the shifted
 * content are captured and close the drawer.
 */
package com.gartenix.lagoonatv.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A drawer on the left of an activity's content. Created after setContentView, it moves the
 * content into itself, above a left-behind panel; opening slides the content right by the
 * panel's width.
 */
public class SimpleSideDrawer extends FrameLayout {

    /**
     * In milliseconds, for both opening and closing.
     */
    private static final int AnimationDuration = 250;

    private FrameLayout mLeftBehindContainer = null;
    private FrameLayout mAboveView = null;
    private View mLeftBehindView = null;
    private boolean mLeftOpened = false;

    public SimpleSideDrawer(Activity activity) {
        super(activity);

        ViewGroup contentViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);

        mLeftBehindContainer = new FrameLayout(activity);
        mLeftBehindContainer.setVisibility(View.INVISIBLE);
        // 240 dp in pixels, e.g. 480 px at density 2.0. Added before mAboveView, so it is drawn
        // underneath it.
        addView(mLeftBehindContainer, new FrameLayout.LayoutParams((int) (240 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));

        mAboveView = new FrameLayout(activity);
        // Always taking index 0 works because each removal shifts the rest down; the children keep
        // their order in mAboveView.
        while (contentViewGroup.getChildCount() > 0) {
            View child = contentViewGroup.getChildAt(0);
            contentViewGroup.removeViewAt(0);
            mAboveView.addView(child);
        }
        addView(mAboveView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentViewGroup.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View setLeftBehindContentView(int layoutResourceId) {
        mLeftBehindContainer.removeAllViews();
        // Inflating against the panel with attachToRoot false gives layout params for the root,
        // but the MATCH_PARENT params passed to addView replace them.
        mLeftBehindView = LayoutInflater.from(getContext()).inflate(layoutResourceId, mLeftBehindContainer, false);
        mLeftBehindContainer.addView(mLeftBehindView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mLeftBehindView;
    }

    /** The view inflated by setLeftBehindContentView, or null before it. */
    public View leftBehindView() {
        return mLeftBehindView;
    }

    /** The panel holding the left-behind view; its layout params width is the drawer's width. */
    public View getLeftBehindView() {
        return mLeftBehindContainer;
    }

    public void toggleLeftDrawer() {
        if (mLeftOpened) {
            closeLeftSide();
        } else {
            mLeftOpened = true;
            mLeftBehindContainer.setVisibility(View.VISIBLE);
            // The slide distance is the panel's layout width in pixels, not its measured width.
            mAboveView.animate().translationX(mLeftBehindContainer.getLayoutParams().width).setDuration(AnimationDuration);
        }
    }

    public void closeLeftSide() {
        mLeftOpened = false;
        mAboveView.animate().translationX(0).setDuration(AnimationDuration).withEndAction(new Runnable() {
            @Override
            public void run() {
                // If the drawer was reopened during the close animation, the panel stays visible.
                if (mLeftOpened == false) {
                    mLeftBehindContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    // While open, a touch on the uncovered content closes the drawer instead of reaching it.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only touches at or right of the content's shifted left edge are intercepted: with a 480
        // px panel, x = 500 closes the drawer while x = 100 reaches the panel.
        return mLeftOpened && event.getX() >= mAboveView.getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While open, every event is consumed and the release closes the drawer; when closed,
        // false leaves touches to other views.
        if (mLeftOpened && event.getAction() == MotionEvent.ACTION_UP) {
            closeLeftSide();
        }
        return mLeftOpened;
    }
}
