package app.tips;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Tips for the achievement badges: a tap on a badge shows its description just below it.
 */
public class BadgeTips {

    public class TipClickListener implements View.OnClickListener {
        private final LinearLayout badge;
        private final String description;

        public TipClickListener(LinearLayout badge, String description) {
            this.badge = badge;
            this.description = description;
        }

        @Override
        public void onClick(View v) {
            TextView tip = new TextView(badge.getContext());
            tip.setText(description);
            tip.setTextColor(Color.WHITE);
            tip.setBackgroundColor(0xE0303030);
            tip.setPadding(24, 16, 24, 16);
            // Focusable, so a touch outside the tip or the back key closes it.
            PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.showAsDropDown(badge);
        }
    }
}
