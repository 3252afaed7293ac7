/*
 * Shows an upgrade offer as an AlertDialog whose content view is built once in onCreateDialog and
 * returned again from onCreateView. The pager height comes from the cover page's measured height
 * plus a term scaled from the pro0 image, capped at 70% of screen height. The shared isShowing
 * flag goes up when the dialog is built and down from either button and from onDismiss. Building
 * the dialog also resets the stored proDialogCounter to zero, and show only commits while the
 * fragment manager can still accept it.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.backup.AppPrefs
import app.drive.adapter.ProPagerAdapter
import app.util.AppUtils
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R
import com.lannero.drinkwaterreminder.activity.MainActivity
import com.rd.PageIndicatorView
import kotlin.math.min
import kotlin.math.roundToInt

class ProUpgradeDialog : AppCompatDialogFragment() {

    private lateinit var dialogView: View

    /**
     * Process-wide flag, exposed as a plain static field for Java callers, telling other code
     * whether this dialog is currently up.
     */
    companion object {
        @JvmField
        var isShowing = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Returns the view inflated in onCreateDialog, which DialogFragment runs before
        // onCreateView; without it the lateinit field would still be unset here.
        return dialogView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Lowered here so that a back press or outside touch also clears the flag, not just the
        // two buttons.
        isShowing = false
        super.onDismiss(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        dialogView = activity!!.layoutInflater.inflate(R.layout.dialog_pro_upgrade, null).also {
            // Set up View Pager
            it.findViewById<ViewPager>(R.id.pager)!!.apply {
                adapter = ProPagerAdapter(childFragmentManager)
            }

            // Size the pager to fit the cover page
            val pager = it.findViewById<ViewPager>(R.id.pager)!!

            // The cover layout is never attached: it is measured with AT_MOST bounds of the whole
            // screen only to learn its natural height.
            val layout = activity!!.layoutInflater.inflate(R.layout.fragment_pro_cover, null)
            layout.measure(
                View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.heightPixels, View.MeasureSpec.AT_MOST)
            )

            //Get vertical length of drawables

            val options = BitmapFactory.Options()
            // A bounds-only decode allocates no bitmap and only fills outWidth and outHeight,
            // which the height formula below divides by.
            options.inJustDecodeBounds = true

            BitmapFactory.decodeResource(resources, R.drawable.pro0, options)

            pager.layoutParams.apply {
                // The image term uses integer math before the float conversion. With a 1080 px
                // wide screen and a pro0 image 1000 wide and 800 tall, 1080*800/1000/2 = 432.
                // Adding a 500 px cover gives 932, which is below 0.7*2000 = 1400 on a 2000 px
                // tall screen, so the pager gets 932.
                height = min(
                    (resources.displayMetrics.heightPixels * 0.7f).toInt(),
                    ((resources.displayMetrics.widthPixels * options.outHeight / options.outWidth / 2).toFloat() + layout.measuredHeight)
                        .roundToInt()
                )
            }


            // After dismissing and lowering the flag, it dereferences introManager, so the host
            // must be MainActivity with a non-null manager or the click throws.
            it.findViewById<Button>(R.id.button_positive)!!.setOnClickListener {
                dismiss()

                // Mark as not showing
                isShowing = false

                (activity as MainActivity).introManager!!
            }



            // Set up negative button
            it.findViewById<Button>(R.id.button_negative)!!.setOnClickListener {
                dismiss()

                // Mark as not showing
                isShowing = false
            }

            // Set up neutral button
            it.findViewById<ImageButton>(R.id.button_neutral)!!.apply {
                AppUtils.setTooltipText(this, getString(R.string.tooltip_pro_neutral_button))

                setOnClickListener {
                    (activity as MainActivity).introManager!!
                }
            }

            // Set up page indicator
            it.findViewById<PageIndicatorView>(R.id.pageIndicatorView)!!.apply {
                // Set click action on pager
                setClickListener { position: Int -> it.findViewById<ViewPager>(R.id.pager)!!.currentItem = position }
            }


        }

        // Reset counter

        AppPrefs.getInstance(context).preferences.edit().putInt("proDialogCounter", 0).apply()

        // Update state
        isShowing = true

        // The layout's own buttons drive dismissal, so the AlertDialog gets only the prebuilt
        // view, with no title or framework buttons.
        return AlertDialog.Builder(activity!!)
            .setView(dialogView)
            .create()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Skips showing once the manager is destroyed or has saved state, and swallows any
            // IllegalStateException, so the call can silently do nothing.
            if (!(manager.isDestroyed || manager.isStateSaved)) super.show(manager, tag)
        } catch (ignored: IllegalStateException) {
        }
    }

}
