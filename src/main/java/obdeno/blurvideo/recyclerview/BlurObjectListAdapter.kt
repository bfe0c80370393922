package obdeno.blurvideo.recyclerview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Custom [RecyclerView.Adapter] implementation.
 * The adapter is used to display the stored blur object data into a RecyclerView
 *
 * @property blurItems
 *  The blur object data to display
 * @property listener
 *  The listener to observe click events and move on after some interaction with the RecyclerView item
 */
class BlurObjectListAdapter(
    private val blurItems: List<BlurObjectItem>,
    private val listener: OnBlurObjectItemClickListener
) : RecyclerView.Adapter<MediaViewHolder>() {

    /**
     * Returns the [MediaViewHolder] of the [BlurObjectListAdapter]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        // Every item uses the same holder type, so viewType is ignored.
        return MediaViewHolder(LayoutInflater.from(parent.context), parent)
    }

    /**
     * Called by RecyclerView to display the additional data which is related to the item.
     * In this scenario the method is used to set the blur object data into the item to display
     */
    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        // The position is passed on so the holder can report which item was clicked; it stays
        // valid only until the list changes without a notification.
        holder.bind(blurItems[position], position, listener)
    }

    /**
     * Returns the size of added blur object data
     */
    override fun getItemCount(): Int  = blurItems.size
}
