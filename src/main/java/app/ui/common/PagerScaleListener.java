/*
 * During a ViewPager swipe, colours the page being scrolled toward in the primary colour and the
 * page being left in gray. When enlarged is on, it also grows the incoming page toward 110% while
 * the outgoing page shrinks back toward 100%. The constructor registers the object as a
 * page-change listener; its page-transformer method is empty. Page views come from the adapter by
 * position, and a null view is skipped. lastOffset carries the scroll position from one frame to
 * the next so the swipe direction can be told apart.
 */
package app.ui.common;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.daldavik.carlo_customer.R;

import app.ui.adapters.PurchaseDatePagerAdapter;

public class PagerScaleListener implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private ViewPager pager;
    private PurchaseDatePagerAdapter adapter;
    /**
     * Page index plus fraction recorded at the last frame that was handled or that rested on a
     * page.
     */
    private float lastOffset;
    /**
     * Whether pages are scaled while swiping; setEnlarged also animates the current page when this
     * flag changes.
     */
    private boolean enlarged;

    public PagerScaleListener(ViewPager pager, PurchaseDatePagerAdapter adapter) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        this.adapter = adapter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Direction comes from comparing the scroll position (page plus offset) with that of the
        // last handled frame or of the page the pager settled on.
        float scroll = position + positionOffset;
        boolean goingBackwards = lastOffset > scroll;

        // An offset of 0 means the pager rests exactly on a page; the position is still recorded
        // so the next frame can compare against it.
        if (positionOffset <= 0) {
            lastOffset = scroll;
            return; //don't do anything if the user hasn't scrolled
        }

        float offset;
        int position2;
        // Example, forward at position 2 with offset 0.3: page 2 is leaving and scales to 1.07,
        // page 3 is arriving and scales to 1.03. Backward, the same frame reads 1 − 0.3 = 0.7, so
        // page 2 is arriving and page 3 is leaving.
        if (goingBackwards) {
            position2 = position + 1;
            offset = 1 - positionOffset;
        } else {
            position2 = position;
            offset = positionOffset;
            position = position2 + 1;
        }

        // Skips the frame when either index is past the adapter's last page.
        if (!(position <= adapter.getCount() - 1 &&
                position2 <= adapter.getCount() - 1)) {
            return;
        }

        View leftView = adapter.getItemView(position2);
        if (leftView != null) {
            if (enlarged) {
                float scale = (float) (1 + 0.1 * (1 - offset));
                leftView.setScaleX(scale);
                leftView.setScaleY(scale);
            }

            // Colours are looked up each frame; each page view must contain the three TextView ids
            // used below, or the cast lookups fail.
            int colorFrom = ContextCompat.getColor(pager.getContext(), R.color.bg_gray);
            ((TextView) leftView.findViewById(R.id.tv_currency)).setTextColor(colorFrom);
            ((TextView) leftView.findViewById(R.id.textView)).setTextColor(colorFrom);
            ((TextView) leftView.findViewById(R.id.textView_name)).setTextColor(colorFrom);
        }
        View rightView = adapter.getItemView(position);
        if (rightView != null) {
            if (enlarged) {
                float scale = (float) (1 + 0.1 * offset);
                rightView.setScaleX(scale);
                rightView.setScaleY(scale);
            }

            int colorTo = ContextCompat.getColor(pager.getContext(), R.color.colorPrimary);
            ((TextView) rightView.findViewById(R.id.tv_currency)).setTextColor(colorTo);
            ((TextView) rightView.findViewById(R.id.textView)).setTextColor(colorTo);
            ((TextView) rightView.findViewById(R.id.textView_name)).setTextColor(colorTo);
        }

        // Recorded for handled frames, so the next frame's direction is measured against the
        // last page actually drawn.
        lastOffset = scroll;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setEnlarged(boolean enlarged) {
        // Acts only when the flag actually changes, animating the current page between 1 and 1.1,
        // the same range the swipe scaling uses.
        if (this.enlarged && !enlarged) {
            View selected = adapter.getItemView(pager.getCurrentItem());
            if (selected != null) {
                selected.animate().scaleY(1f);
                selected.animate().scaleX(1f);
            }
        } else if (!this.enlarged && enlarged) {
            //noinspection CheckResult
            View selected = adapter.getItemView(pager.getCurrentItem());
            if (selected != null) {
                selected.animate().scaleY(1.1f);
                selected.animate().scaleX(1.1f);
            }
        }

        this.enlarged = enlarged;
    }

    /**
     * Present only to satisfy the PageTransformer interface; nothing is drawn here.
     */
    @Override
    public void transformPage(View view, float v) {

    }
}
