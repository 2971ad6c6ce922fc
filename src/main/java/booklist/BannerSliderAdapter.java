/*
 * Feeds a list of Banner items to an image slider. Each page inflates a banner layout and finds
 * its image view once in the holder. On bind, Glide loads the banner's image URL, center-cropped.
 * The page count is the list size, and the list is held by reference, so changes to it show only
 * after the slider asks for pages again.
 */
package booklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

import model.Banner;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public class BannerSliderAdapter extends SliderViewAdapter<BannerSliderAdapter.BannerViewHolder> {
    private Context context;
    private List<Banner> items;

    public BannerSliderAdapter(Context context, ArrayList<Banner> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with a null parent, so the layout_ attributes on the banner layout's root are
        // not resolved against the slider container.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.banner_item, null);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder viewHolder, final int position) {
        final Banner banner = items.get(position);
        // Glide.with(view) ties the request to the lifecycle of whatever hosts that view. Calling
        // into() on a reused image view replaces the request it had before.
        Glide.with(viewHolder.root).load(banner.getImageUrl()).centerCrop().into(viewHolder.imageView);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    class BannerViewHolder extends SliderViewAdapter.ViewHolder {
        View root;
        ImageView imageView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ViewIds.banner_image);
            this.root = itemView;
        }
    }
}
