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
     * All three hold resource ids. They stay 0 when the fragment is created without arguments.
     */
    var imageRes: Int = 0
    var titleRes: Int = 0
    var textRes: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ids come from the arguments Bundle, which Android keeps when it recreates the
        // fragment.
        arguments?.let {
            imageRes = it.getInt(ARG_PARAM1)
            titleRes = it.getInt(ARG_PARAM2)
            textRes = it.getInt(ARG_PARAM3)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragment = inflater.inflate(R.layout.fragment_pro_page, container, false)

        val image = fragment.findViewById<AppCompatImageView>(R.id.image)!!
        image.setImageResource(imageRes)
        val title = fragment.findViewById<TextView>(R.id.title)!!
        title.setText(titleRes)
        val text = fragment.findViewById<TextView>(R.id.text)!!
        text.setText(textRes)

        return fragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        private const val ARG_PARAM3 = "param3"

        /**
         * Use this instead of the constructor. param1 is the image, param2 the title and param3
         * the text resource id.
         */
        fun newInstance(param1: Int, param2: Int, param3: Int) =
            ProPageFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                    putInt(ARG_PARAM2, param2)
                    putInt(ARG_PARAM3, param3)
                }
            }
    }
}
