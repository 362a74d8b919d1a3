// Stand-in for the WizardPager library (com.tech.freak.wizardpager, not served): a row of step tabs, the current one
// highlighted; a tap on a tab reports its index to the OnPageSelectedListener.
package com.tech.freak.wizardpager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Splits the padded width evenly among pageCount tabs, each drawn one density unit short of the
 * next. onDraw fills the tabs up to and including currentPage in blue and the rest in grey, and
 * onTouchEvent maps a lifted touch back to a tab index, clamped to the valid range: with 300 px,
 * no padding and three pages, x = 250 gives 250 / 100 = tab 2.
 */
public class StepPagerStrip extends View {
    public interface OnPageSelectedListener {
        void onPageStripSelected(int position);
    }

    private final Paint donePaint = new Paint();
    private final Paint nextPaint = new Paint();
    private int pageCount;
    private int currentPage;
    private OnPageSelectedListener onPageSelectedListener;

    public StepPagerStrip(Context context) {
        this(context, null);
    }

    public StepPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        donePaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
        nextPaint.setColor(Color.LTGRAY);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        onPageSelectedListener = listener;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    public void setPageCount(int count) {
        pageCount = count;
        invalidate();
    }

    private float tabWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) pageCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (4 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount == 0) return;
        float width = tabWidth();
        float gap = getResources().getDisplayMetrics().density;
        for (int i = 0; i < pageCount; i++) {
            float left = getPaddingLeft() + i * width;
            canvas.drawRect(left, getPaddingTop(), left + width - gap, getHeight() - getPaddingBottom(),
                    i <= currentPage ? donePaint : nextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageCount > 0 && event.getActionMasked() == MotionEvent.ACTION_UP && onPageSelectedListener != null) {
            int position = (int) ((event.getX() - getPaddingLeft()) / tabWidth());
            onPageSelectedListener.onPageStripSelected(Math.max(0, Math.min(pageCount - 1, position)));
        }
        return true;
    }
}
