// Stand-in for com.romandanylyk:pageindicatorview (not served): a row of dots, one per page of a ViewPager, the
// selected one filled; it follows the pager's page changes and its adapter's page count (or a count set by hand),
// and reports a tap on a dot to its ClickListener.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {
    public interface ClickListener {
        void onIndicatorClicked(int position);
    }

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;
    private int selection;
    private ViewPager viewPager;
    private ClickListener clickListener;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setSelection(position);
        }
    };

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            readPager();
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot radius and colours are fixed here, and XML attributes such as piv_radius or
        // piv_selectedColor are ignored, unlike the library, which reads them from the layout.
        radius = 3 * getResources().getDisplayMetrics().density;
        selectedPaint.setColor(Color.parseColor("#33b5e5"));
        unselectedPaint.setColor(Color.LTGRAY);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            if (viewPager.getAdapter() != null) viewPager.getAdapter().unregisterDataSetObserver(adapterObserver);
        }
        viewPager = pager;
        if (pager == null) return;
        pager.addOnPageChangeListener(pageListener);
        if (pager.getAdapter() != null) pager.getAdapter().registerDataSetObserver(adapterObserver);
        readPager();
    }

    private void readPager() {
        count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        selection = Math.min(viewPager.getCurrentItem(), Math.max(0, count - 1));
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        selection = Math.max(0, Math.min(selection, count - 1));
        requestLayout();
        invalidate();
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int position) {
        selection = Math.max(0, Math.min(position, count - 1));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float firstDotX() {
        return (getWidth() - count * radius * 4) / 2 + radius * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstDotX() + i * radius * 4, y, radius, i == selection ? selectedPaint : unselectedPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener == null || count == 0) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int position = Math.round((event.getX() - firstDotX()) / (radius * 4));
            clickListener.onIndicatorClicked(Math.max(0, Math.min(count - 1, position)));
        }
        return true;
    }
}
