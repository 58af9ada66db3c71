/*
 * Paints an index bar over the list's right side and turns touches on it into jumps between
 * adapter sections. onSizeChanged fixes the bar's rectangle, and draw splits it into equal slices
 * with one label per section. The touch methods take over any gesture that starts on the bar, map
 * each y to a slice and scroll to that section's first row. The touch path and draw share indexing
 * and currentSection, which pick the highlighted label and are cleared when the gesture ends.
 * Sections are read from the adapter on every draw and touch, so an adapter that is not a
 * SectionIndexer, or that returns null, gives no bar and lets every touch through.
 */
package com.daldavik.carlo_customer.views.Utils.AlphapetIndexer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldavik.carlo_customer.R;

/**
 * A RecyclerView with an index bar along its right edge. The bar shows the sections of the
 * adapter, which must be a SectionIndexer; touching or dragging over a section scrolls the list
 * to the position the adapter gives for it.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {
    /**
     * Bar sizes are in dp and are multiplied by density where they are used. The text cap is in sp
     * and uses scaledDensity, so it follows the user's font scale.
     */
    private static final float BAR_WIDTH_DP = 20, BAR_MARGIN_DP = 4, MAX_TEXT_SP = 12;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * While its width is 0, draw skips the outline, so the bar has no outline until
     * setIndexBarStrokeWidth gives a positive width.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its colour is the normal label colour. draw swaps in the accent colour for one label and
     * puts this colour back after each label.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In view pixels and set only in onSizeChanged. Before the first size change it is empty, and
     * RectF.contains is false for an empty rect, so isOnBar matches no touch.
     */
    private final RectF barRect = new RectF();
    /**
     * True from an ACTION_DOWN on the bar until that gesture's UP or CANCEL. Only then do MOVE
     * events scroll the list and a label get highlighted.
     */
    private boolean highLightTextVisible;
    private boolean indexing;
    /**
     * -1 means no section is selected. Otherwise it is kept between 0 and sections.length - 1 by
     * scrollToSection.
     */
    private int currentSection = -1;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        barPaint.setColor(Color.BLACK);
        // 153 is 60% of 255, so the black fill is partly see-through.
        barPaint.setAlpha(153);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(0);
        textPaint.setColor(Color.WHITE);
        // Centre alignment makes the x given to drawText the label's middle, which draw sets to
        // the bar's centreX.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Draws the selected section in the accent colour while the bar is touched.
     */
    public void setIndexBarHighLightTextVisibility(boolean visible) {
        // Only read in draw; nothing here calls invalidate, so the change shows at the next
        // redraw.
        highLightTextVisible = visible;
    }

    public void setIndexBarTextColor(String color) {
        // Color.parseColor takes forms such as "#RRGGBB", "#AARRGGBB" or a colour name, and throws
        // IllegalArgumentException for anything else.
        textPaint.setColor(Color.parseColor(color));
    }

    /**
     * Opacity of the bar's fill, from 0 (none) to 1 (opaque).
     */
    public void setIndexBarTransparentValue(float value) {
        // Truncates after scaling: 0.6 gives (int) 153.0 = 153, the same as the constructor's
        // default.
        barPaint.setAlpha((int) (value * 255));
    }

    /**
     * Width of the bar's outline in dp; 0 draws none.
     */
    public void setIndexBarStrokeWidth(int width) {
        // Converts dp to pixels: a width of 2 at density 2 gives a 4 px outline.
        strokePaint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
    }

    public void setIndexBarStrokeColor(String color) {
        strokePaint.setColor(Color.parseColor(color));
    }

    /**
     * Returns an empty array rather than null, so draw and isOnBar can skip the bar by testing
     * length alone.
     */
    private Object[] getSections() {
        if (getAdapter() instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) getAdapter()).getSections();
            if (sections != null)
                return sections;
        }
        return new Object[0];
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float density = getResources().getDisplayMetrics().density;
        float margin = BAR_MARGIN_DP * density;
        // Example at density 2 in a 720 x 1280 view: margin 8 and bar width 40 give left 672, top
        // 8, right 712 and bottom 1272.
        barRect.set(width - margin - BAR_WIDTH_DP * density, margin, width - margin, height - margin);
    }

    @Override
    public void draw(Canvas canvas) {
        // The list is drawn first, so the bar sits on top of the rows.
        super.draw(canvas);
        Object[] sections = getSections();
        if (sections.length == 0)
            return;
        float density = getResources().getDisplayMetrics().density;
        canvas.drawRoundRect(barRect, 5 * density, 5 * density, barPaint);
        if (strokePaint.getStrokeWidth() > 0)
            canvas.drawRoundRect(barRect, 5 * density, 5 * density, strokePaint);

        // Every section gets an equal slice: a 1264 px bar with 26 sections gives about 48.6 px
        // each.
        float sectionHeight = barRect.height() / sections.length;
        // The text is 80% of a slice, capped at 12 sp. At scaledDensity 2 the cap is 24 px, and
        // 48.6 * 0.8 = 38.9, so the 24 px cap applies.
        textPaint.setTextSize(Math.min(sectionHeight * 0.8f,
                MAX_TEXT_SP * getResources().getDisplayMetrics().scaledDensity));
        int textColor = textPaint.getColor();
        for (int i = 0; i < sections.length; i++) {
            // A label is highlighted only when all three hold: the option is on, a bar gesture is
            // running and this is the touched section.
            boolean highlighted = highLightTextVisible && indexing && i == currentSection;
            if (highlighted)
                textPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            textPaint.setFakeBoldText(highlighted);
            // ascent is negative, so (slice - descent - ascent) / 2 puts the middle of the text's
            // height at the middle of the slice.
            float baseline = barRect.top + sectionHeight * i
                    + (sectionHeight - textPaint.descent() - textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), barRect.centerX(), baseline, textPaint);
            // The colour is reset after every label, so the accent colour never carries over to
            // later labels or the next draw.
            textPaint.setColor(textColor);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Claiming a DOWN on the bar keeps the rows under it from getting the gesture. The gesture
        // then goes to onTouchEvent, where indexing starts.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isOnBar(event))
            return true;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN off the bar falls through to the RecyclerView's own scrolling.
                if (!isOnBar(event))
                    break;
                indexing = true;
                scrollToSection(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag that started on the bar keeps scrolling even if it leaves the bar,
                // because scrollToSection clamps y to the first or last section.
                if (!indexing)
                    break;
                scrollToSection(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!indexing)
                    break;
                // Clearing both fields and invalidating removes the highlight. UP and CANCEL of a
                // normal scroll reach the RecyclerView unchanged.
                indexing = false;
                currentSection = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnBar(MotionEvent event) {
        // Both checks are needed: with no sections there is no bar, so the touch goes to the list.
        return getSections().length > 0 && barRect.contains(event.getX(), event.getY());
    }

    /**
     * Scrolls so that the first row of the section under y is at the top.
     */
    private void scrollToSection(float y) {
        Object[] sections = getSections();
        // Example with top 8 and slices of 48.6 px: y = 300 gives 292 / 48.6 = 6.0, so section 6.
        // y = 1300 gives 26.5, so 26, which the next line clamps to 25. A y just above the top
        // truncates to 0.
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        currentSection = Math.max(0, Math.min(sections.length - 1, section));
        // The gesture began on a non-empty bar, and only a SectionIndexer adapter gives sections,
        // which is what the cast relies on.
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(currentSection);
        // An offset of 0 puts the section's first row at the top. Plain scrollToPosition, used for
        // other layout managers, only brings the row into view.
        if (getLayoutManager() instanceof LinearLayoutManager)
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        else
            scrollToPosition(position);
        // Redraws so the new section's label takes the highlight.
        invalidate();
    }
}
