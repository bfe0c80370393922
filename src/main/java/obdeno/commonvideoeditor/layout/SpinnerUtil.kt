/*
 * Fills a Spinner with a string array through an ArrayAdapter using the platform spinner layouts,
 * then reports selection changes through onSelected.
 */
package obdeno.commonvideoeditor.layout

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

class SpinnerUtil {
    companion object {
        /**
         * Fills the spinner with entries, selects selectedIndex and reports each other index the
         * user selects.
         */
        fun setSpinnerArray(
            context: Context,
            spinner: Spinner,
            entries: Array<String>,
            selectedIndex: Int,
            onSelected: (Int) -> Unit
        ) {
            spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, entries).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            // The selection is set without animation and before the listener is attached.
            spinner.setSelection(selectedIndex, false)
            // The listener captures this as the last index it reported, and it drops any callback
            // for the current index, such as the one for the initial selection. With selectedIndex
            // 2, picking 0 calls onSelected(0) once; picking 0 again calls nothing.
            var currentIndex = selectedIndex
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (position != currentIndex) {
                        currentIndex = position
                        onSelected(position)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }
}
