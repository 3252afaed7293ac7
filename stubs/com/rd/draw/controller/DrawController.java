// Stand-in for PageIndicatorView's (com.romandanylyk:pageindicatorview) click listener type,
// which is not served here.
package com.rd.draw.controller;

/**
 * The stub holds only the listener type; the library's class also does the drawing.
 */
public class DrawController {
    public interface ClickListener {
        void onIndicatorClicked(int position);
    }
}
