package recycler;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter that keeps one highlighted row, shows it through setItemHighlight on every bind and
 * keeps it across a saved instance state.
 */
public abstract class HighlightAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final String KEY = "HighlightAdapter.position";
    protected int highlightedPosition = RecyclerView.NO_POSITION;

    public abstract void setItemHighlight(android.view.View view, boolean highlighted);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        setItemHighlight(holder.itemView, position == highlightedPosition);
    }

    public void saveState(Bundle outState) {
        outState.putInt(KEY, highlightedPosition);
    }

    public void restoreState(Bundle savedState) {
        highlightedPosition = savedState.getInt(KEY, RecyclerView.NO_POSITION);
        notifyDataSetChanged();
    }
}
