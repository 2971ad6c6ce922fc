package util;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * Glide model for the user's photo. The photo keeps its URL when the user uploads a new one, so
 * each AvatarUrl has its own cache key and the photo is fetched again instead of coming from the
 * cache.
 */
public class AvatarUrl extends GlideUrl {
    private final String cacheKey;

    public AvatarUrl(String url) {
        super(url);
        cacheKey = url + "#" + System.nanoTime();
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }
}
