/*
 * Shows a list of ProfileItem entries in a RecyclerView. Each row is an inflated profile-item
 * layout whose two text views receive the item's label and value. setItems replaces the whole list
 * and then has every row rebound.
 */
package com.bramelia.android.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import model.ProfileItem;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

    private List<ProfileItem> items;

    {
        // Starting with an empty list lets getItemCount return 0 before setItems is first called.
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        ProfileItem item = items.get(position);
        ProfileViewHolder.getLabelView(holder).setText(item.getLabel());
        ProfileViewHolder.getValueView(holder).setText(item.getValue());

    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView, while the
        // parent is still used to resolve the row's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layoutProfileItem, parent, false);
        return new ProfileViewHolder(view);
    }

    void setItems(List<ProfileItem> items) {
        // Keeps the caller's list itself rather than a copy, and the list must not be null, since
        // getItemCount reads its size.
        this.items = items;
        notifyDataSetChanged();
    }

    static class ProfileViewHolder extends RecyclerView.ViewHolder {

        private final TextView labelView;
        private final TextView valueView;

        ProfileViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(ViewIds.profileItemLabel);
            valueView = itemView.findViewById(ViewIds.profileItemValue);
        }

        static TextView getLabelView(ProfileViewHolder holder) {
            return holder.labelView;
        }

        static TextView getValueView(ProfileViewHolder holder) {
            return holder.valueView;
        }
    }
}
