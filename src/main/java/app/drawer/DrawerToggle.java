package app.drawer;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lannero.drinkwaterreminder.activity.MainActivity;

import d.b.k.b_2;

/**
 * Drawer toggle that refreshes the main activity's header when the drawer opens.
 */
public class DrawerToggle extends b_2 {

    public final MainActivity activity;

    /**
     * The first activity is used for the header refresh. The second is only passed to the
     * superclass.
     */
    public DrawerToggle(MainActivity activity, Activity activity1, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity1, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void b(View drawerView) {
        // The header is refreshed on every call, before the remaining steps.
        MainActivity.refreshHeader(activity);
        f(1F);
        if (f) {
            int h = this.h;
            a.a(h);
        }

    }
}
