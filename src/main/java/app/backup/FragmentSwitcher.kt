/*
 * Tags each fragment it places with its class name, and isFragmentShown uses that tag to look it
 * up. Every method dereferences the weak activity reference with !!, so they must only be called
 * while the activity is alive.
 */
package app.backup

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R
import java.lang.ref.WeakReference

/**
 * Shows fragments in the activity's fragment container
 */
class FragmentSwitcher(activity: FragmentActivity) {

    var activityRef: WeakReference<FragmentActivity>

    init {
        activityRef = WeakReference(activity)
    }

    fun isFragmentShown(c: Class<out Fragment>): Boolean {
        if (activityRef.get()!!.supportFragmentManager.findFragmentByTag(c.name) != null) {
            val fragment = activityRef.get()!!.supportFragmentManager.findFragmentByTag(c.name) as Fragment
            // A fragment that is found but not visible counts as not shown.
            if (fragment.isVisible) {
                return true
            }
        }
        return false
    }

    fun showFragment(c: Class<out Fragment>) {
        showFragmentWithArgs(c, null)
    }

    fun showFragmentWithArgs(c: Class<out Fragment>, args: Bundle?) {
        val fm = activityRef.get()!!.supportFragmentManager
        val ft = fm.beginTransaction()
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
            android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        try {
            // Needs a public no-argument constructor; reflection or commit failures are caught and
            // printed, and the transaction is not committed.
            val fragment = c.newInstance()
            fragment.arguments = args
            ft.replace(R.id.fragment_container, fragment, c.name)
            ft.commitNow()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
