// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting), which is not served here: only the
// members the app calls. The stand-in chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
