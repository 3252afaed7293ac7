// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting), which is not served here: only the
// members the app calls. Turns an axis value into its label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
