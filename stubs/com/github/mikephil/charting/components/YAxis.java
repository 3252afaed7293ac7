// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting), which is not served here: only the
// members the app calls. A vertical axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private boolean drawZeroLine;

    /**
     * Stored only; no zero line is drawn.
     */
    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }
}
