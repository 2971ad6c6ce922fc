/*
 * A Glide transcoder that turns a decoded Bitmap resource into a BitmapDrawable resource bound to
 * the given Resources. LazyBitmapDrawableResource wraps the bitmap resource instead of building
 * the drawable up front.
 */
package bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.Preconditions;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
  private final Resources resources;

  public BitmapDrawableTranscoder(Resources resources) {
    // A null Resources fails here at construction rather than later at transcode time.
    this.resources = Preconditions.checkNotNull(resources);
  }

  @Override public Resource<BitmapDrawable> transcode(Resource<Bitmap> bitmapResource, Options options) {
    return LazyBitmapDrawableResource.obtain(resources, bitmapResource);
  }
}
