/*
 * Fills the base fragment's list with a grid of SelectableFile items. The caller passes the items
 * and a click listener, a private adapter binds each item into a card, and taps go back through
 * the listener. Filling only works while the fragment's view exists; before or after that, the
 * call does nothing.
 */
package obdeno.basefragment.mediaitem

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import obdeno.basefragment.databinding.MediaItemGrid3Binding
import obdeno.basefragment.mediaitem.model.SelectableFile
import obdeno.commonvideoeditor.layout.AnimationOnClickListener

/**
 * Shows media files in the media_container list.
 */
class MediaItemFragment(onActivityCreated: () -> Unit = {}) : BaseItemFragment(onActivityCreated) {

    /**
     * Shows the items in a 3-column grid: each cell the item's thumbnail, or its name where it has
     * none. A tap calls listener.onItemClick with the item, its position and its card.
     */
    fun populateSelectableGrid3(items: List<SelectableFile>, listener: OnItemClickListener) {
        binding?.mediaContainer?.let {
            it.layoutManager = GridLayoutManager(requireContext(), 3)
            it.adapter = Grid3Adapter(items, listener)
        }
    }

    // Reaches the card, image and text by child position, so the layout must keep the card first
    // in the root, with the image and text as the card's first two children.
    private class Grid3Holder(val binding: MediaItemGrid3Binding) : RecyclerView.ViewHolder(binding.root) {
        val card = binding.root.getChildAt(0) as CardView
        val thumbnail = card.getChildAt(0) as ImageView
        val name = card.getChildAt(1) as TextView
    }

    private class Grid3Adapter(
        private val items: List<SelectableFile>,
        private val listener: OnItemClickListener
    ) : RecyclerView.Adapter<Grid3Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Grid3Holder(MediaItemGrid3Binding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Grid3Holder, position: Int) {
            val item = items[position]
            holder.thumbnail.setImageBitmap(item.thumbnail)
            // The name is cleared when a thumbnail exists, because a recycled holder may still
            // show an earlier item's name.
            holder.name.text = if (item.thumbnail == null) item.file.name else ""
            holder.card.setOnClickListener { listener.onItemClick(item, position, holder.card) }
            if (item.isCompleted) AnimationOnClickListener().animatedCallback(holder.card)
        }

        override fun getItemCount() = items.size
    }
}
