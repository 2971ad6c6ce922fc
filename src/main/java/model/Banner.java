package model;

import com.google.gson.annotations.SerializedName;

/** One image of the banner slider (booklist.BannerSliderAdapter). */
public class Banner {
    @SerializedName("image_url")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
