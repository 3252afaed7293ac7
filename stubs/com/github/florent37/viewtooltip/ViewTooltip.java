// Stand-in for ViewTooltip (com.github.florent37:viewtooltip), which is not served here: only the
// members the app calls. Shows the text in a coloured popup by the view it is pointed at.
package com.github.florent37.viewtooltip;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ViewTooltip {
    public enum Position { LEFT, RIGHT, TOP, BOTTOM }

    private final View view;
    private final TextView textView;
    private final GradientDrawable background = new GradientDrawable();
    private Position position = Position.BOTTOM;
    private boolean autoHide = true;
    private long duration = 4000L;
    private boolean clickToHide;

    private ViewTooltip(View view) {
        this.view = view;
        textView = new TextView(view.getContext());
        textView.setTextColor(0xFFFFFFFF);
        int padding = (int) (12 * view.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        background.setColor(0xFF1F7C82);
        textView.setBackground(background);
    }

    public static ViewTooltip on(View view) {
        return new ViewTooltip(view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    public ViewTooltip corner(int corner) {
        background.setCornerRadius(corner);
        return this;
    }

    public ViewTooltip color(int color) {
        background.setColor(color);
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip text(String text) {
        textView.setText(text);
        return this;
    }

    /** Shows the popup above (TOP) or below the view. */
    public PopupWindow show() {
        PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // LEFT and RIGHT place the popup below the view, like BOTTOM, where the library puts the
        // tooltip beside the view.
        int yOffset = position == Position.TOP ? -(view.getHeight() + textView.getMeasuredHeight()) : 0;
        popup.showAsDropDown(view, 0, yOffset);
        if (clickToHide)
            textView.setOnClickListener(v -> popup.dismiss());
        if (autoHide)
            view.postDelayed(popup::dismiss, duration);
        return popup;
    }
}
