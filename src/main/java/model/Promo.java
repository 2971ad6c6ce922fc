package model;

import com.google.gson.annotations.SerializedName;

/** One promotion of ApiService.getPromotions: {"id", "title", "image_url"}. */
public class Promo {
    private String id;
    private String title;
    @SerializedName("image_url")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
