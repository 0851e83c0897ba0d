/*
 * A Paging footer adapter that inflates item_load_state and shows its progress loader only while
 * the load state is Loading. The Paging library's LoadStateAdapter decides when this row is
 * present.
 */
package match.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import recommendations2.R

internal open class LoadStateAdapter : androidx.paging.LoadStateAdapter<LoadStateAdapter.LoadStateViewHolder>() {

    override fun onBindViewHolder(holder: LoadStateViewHolder, loadState: LoadState) {
        holder.bind(loadState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): LoadStateViewHolder {
        return LoadStateViewHolder(parent)
    }

    /**
     * The view is inflated with attachToRoot false, so RecyclerView attaches it itself while the
     * parent still supplies layout params.
     */
    class LoadStateViewHolder(parent: ViewGroup):
            RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_load_state, parent, false)) {

            private val progressBar: ProgressBar = itemView.findViewById(R.id.progress_loader)

            fun bind(loadState: LoadState) {
                // NotLoading and Error both hide the loader with GONE, which also removes its
                // space.
                progressBar.visibility = if(loadState is LoadState.Loading) View.VISIBLE else View.GONE
            }
    }
}
