/*
 * Shows a single page made of an image, a title and a body text, each given as a resource id.
 * newInstance stores the three ids in the arguments bundle. onCreate reads them back into the
 * fields, and onCreateView applies them to the inflated views, so onCreate must run before
 * onCreateView.
 */
package app.backup.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import android.widget.TextView
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R

class ProPageFragment : Fragment() {
    /**
     * Holds the drawable id for the image. It is filled from the arguments in onCreate.
     */
    var imageRes: Int = 0
    var titleRes: Int = 0
    var textRes: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, the three ids keep their initial 0. A missing key also reads as 0
        // from getInt.
        arguments?.let {
            imageRes = it.getInt(ARG_IMAGE)
            titleRes = it.getInt(ARG_TITLE)
            textRes = it.getInt(ARG_TEXT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pro_page, container, false)

        val image = view.findViewById<AppCompatImageView>(R.id.image)!!
        image.setImageResource(imageRes)
        val title = view.findViewById<TextView>(R.id.title)!!
        title.setText(titleRes)
        val text = view.findViewById<TextView>(R.id.text)!!
        text.setText(textRes)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_IMAGE = "param1"
        private const val ARG_TITLE = "param2"
        private const val ARG_TEXT = "param3"

        /**
         * Use this instead of the constructor. image, title and text are resource ids.
         */
        fun newInstance(image: Int, title: Int, text: Int) =
            ProPageFragment().apply {
                // The ids are kept in the arguments so that the framework can hand them back when
                // it recreates the fragment.
                arguments = Bundle().apply {
                    putInt(ARG_IMAGE, image)
                    putInt(ARG_TITLE, title)
                    putInt(ARG_TEXT, text)
                }
            }
    }
}
