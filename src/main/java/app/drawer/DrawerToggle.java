/*
 * Extends the action bar drawer toggle with a stored MainActivity reference; on open, the static
 * refreshHeader runs with it before the base drawer-opened handling.
 */
package app.drawer;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lannero.drinkwaterreminder.activity.MainActivity;

import androidx.appcompat.app.ActionBarDrawerToggle;

/**
 * Drawer toggle that refreshes the main activity's header when the drawer opens.
 */
public class DrawerToggle extends ActionBarDrawerToggle {

    public final MainActivity activity;

    /**
     * activity1 only feeds the superclass, while activity is the one handed to refreshHeader;
     * callers may pass the same object twice.
     */
    public DrawerToggle(MainActivity activity, Activity activity1, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity1, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        MainActivity.refreshHeader(activity);
        super.onDrawerOpened(drawerView);

    }
}
