package bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import stream.Checks;

import options.TranscodeOptions;

import handles.ResourceHandle;

public class BitmapDrawableTranscoder implements Transcoder<Bitmap, BitmapDrawable> {
  private final Resources resources;

  public BitmapDrawableTranscoder(Resources resources) {
    // Resources is checked once here rather than on every transcode call.
    this.resources = Checks.notNull(resources);
  }

  @Override public ResourceHandle<BitmapDrawable> transcode(ResourceHandle<Bitmap> bitmapResource, TranscodeOptions options) {
    // Options are not used; the result wraps the given bitmap handle together with resources.
    return drawable.BitmapDrawableHandle.wrap(resources, bitmapResource);
  }
}
