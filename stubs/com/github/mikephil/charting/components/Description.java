// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting), which is not served here: only the
// members the app calls. The chart's description text: the chart keeps it and draws none.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }
}
