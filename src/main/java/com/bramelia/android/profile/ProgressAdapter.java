/*
 * Binds each BookProgress into a row inflated from item_book_progress, showing the cover loaded by
 * Glide, the title and a progress bar. setItems replaces the whole list and redraws every row.
 */
package com.bramelia.android.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import model.BookProgress;

import resources.Ids;
import resources.Layouts;

//adapter for BookProgress objects of a user
public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.ViewHolder> {

    /**
     * Starts empty, so the list shows no rows until setItems is called.
     */
    private List<BookProgress> items = new ArrayList<>();

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.item_book_progress, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BookProgress book = items.get(position);

        Glide.with(holder.itemView.getContext())


                .load(book.getCoverUrl())
                .into(ViewHolder.getCoverView(holder));

        ViewHolder.getTitleView(holder).setText(book.getTitle());
        // Progress is rounded to the nearest whole value; 42.4 shows as 42 and 42.5 as 43.
        ViewHolder.getProgressBar(holder).setProgress((int) Math.round(book.getProgress()));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the given list itself rather than a copy, then rebinds every row through
     * notifyDataSetChanged.
     */
    void setItems(List<BookProgress> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Looks up the three views once per inflated row so that binding does not search the row
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final ContentLoadingProgressBar progressBar;
        private final ImageView coverView;


        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(Ids.book_title);
            progressBar = itemView.findViewById(Ids.book_progress);
            coverView = itemView.findViewById(Ids.book_cover);
        }

        static ImageView getCoverView(ViewHolder holder){
            return holder.coverView;
        }

        static ContentLoadingProgressBar getProgressBar(ViewHolder holder){
            return holder.progressBar;
        }

        static TextView getTitleView(ViewHolder holder){
            return holder.titleView;
        }
    }

}
