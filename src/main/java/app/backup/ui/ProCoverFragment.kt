/*
 * Builds the upgrade cover screen from saved pricing. The current price is read from shared
 * preferences, with "N/A" as the default. When a base price is known and differs from the current
 * price, a sale label and the base price are shown, with the base price struck through.
 */
package app.backup.ui

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.backup.AppPrefs
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R

class ProCoverFragment: Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val prefs = AppPrefs.getInstance(context)
        val view = inflater.inflate(R.layout.fragment_pro_cover, container, false)

        val currentPrice = view.findViewById<TextView>(R.id.price_now)!!
        currentPrice.text = prefs.preferences.getString("currentPrice", "N/A")

        // For example, a base of "$4.99" and a current price of "$2.99" reveal both sale views.
        // Equal prices, or a base of "N/A", leave them as the layout defines them.
        if (prefs.basePrice != "N/A" && prefs.basePrice != prefs.preferences.getString("currentPrice", "N/A")) {
            val saleText = view.findViewById<TextView>(R.id.sale_text)!!
            saleText.visibility = View.VISIBLE
            val basePrice = view.findViewById<TextView>(R.id.price_before)!!
            basePrice.visibility = View.VISIBLE
            basePrice.text = prefs.basePrice
            // The strike-through is added to the text's other paint flags.
            basePrice.paintFlags = basePrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
