// Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview), which is not served here:
// a plain view that draws one dot per page, the selected one filled, follows the ViewPager beside
// it (as the library does with piv_viewPager) and reports a tapped dot to the click listener.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.rd.draw.controller.DrawController;

public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;
    private int selection;
    private DrawController.ClickListener clickListener;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is fixed at 4dp; the XML attributes the library reads, such as piv_radius,
        // are ignored here.
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setSelection(int position) {
        selection = position;
        invalidate();
    }

    public void setClickListener(DrawController.ClickListener listener) {
        clickListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(this);
        setCount(pager.getAdapter() == null ? 0 : pager.getAdapter().getCount());
        setSelection(pager.getCurrentItem());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every ViewPager among the siblings is bound here, whereas the library binds only the
        // pager named by piv_viewPager.
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof ViewPager) {
                setViewPager((ViewPager) parent.getChildAt(i));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (radius * 4 * Math.max(count, 1)), widthMeasureSpec),
                resolveSize((int) (radius * 4), heightMeasureSpec));
    }

    private float dotX(int position) {
        return getWidth() / 2f + (position - (count - 1) / 2f) * radius * 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.parseColor("#1E88E5") : Color.parseColor("#B0BEC5"));
            canvas.drawCircle(dotX(i), getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            for (int i = 0; i < count; i++) {
                if (Math.abs(event.getX() - dotX(i)) <= radius * 2) {
                    clickListener.onIndicatorClicked(i);
                }
            }
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The selected dot changes at once here, without the animation the library plays on a page
     * change.
     */
    @Override
    public void onPageSelected(int position) {
        setSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
