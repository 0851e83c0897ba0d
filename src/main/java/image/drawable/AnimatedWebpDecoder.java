/*
 * Adapts Android's ImageDecoder to Glide's ResourceDecoder contract for animated WEBP data. The
 * two static factories wrap one shared decoding core in either a ByteBuffer or an InputStream
 * front end. Each front end answers handles() by asking the header parsers whether the data's type
 * is ANIMATED_WEBP. It answers decode() by turning its input into an ImageDecoder.Source and
 * passing it to the common decode method, whose result is wrapped in a resource that sizes and
 * recycles an AnimatedImageDrawable. The constructor is private, so instances come only from the
 * factories.
 */
package image.drawable;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import com.bumptech.glide.load.resource.DefaultOnHeaderDecodedListener;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Decodes animated WEBP images using Android's {@link ImageDecoder} API.
 */
public final class AnimatedWebpDecoder {
  /**
   * Header parsers that ImageHeaderParserUtils consults to detect the image type.
   */
  private final List<ImageHeaderParser> parsers;
  /**
   * Array pool that supplies temporary byte arrays when a stream header is read; the buffer-based
   * type check does not use it.
   */
  private final ArrayPool bitmapPool;

  private AnimatedWebpDecoder(List<ImageHeaderParser> parsers, ArrayPool bitmapPool) {
    this.parsers = parsers;
    this.bitmapPool = bitmapPool;
  }

  /**
   * Returns a new decoder for decoding byte buffers of animated WEBP images.
   */
  public static ResourceDecoder<ByteBuffer, Drawable> forByteBuffer(
      List<ImageHeaderParser> parsers, ArrayPool bitmapPool) {
    return new ByteBufferDecoder(new AnimatedWebpDecoder(parsers, bitmapPool));
  }

  /**
   * Returns a decoder for animated WEBP streams; its decode() reads the whole stream into memory
   * before handing it to ImageDecoder.
   */
  public static ResourceDecoder<InputStream, Drawable> forInputStream(
      List<ImageHeaderParser> parsers, ArrayPool bitmapPool) {
    return new InputStreamDecoder(new AnimatedWebpDecoder(parsers, bitmapPool));
  }

  private static final class ByteBufferDecoder implements ResourceDecoder<ByteBuffer, Drawable> {
    private final AnimatedWebpDecoder decoder;

    ByteBufferDecoder(AnimatedWebpDecoder decoder) {
      this.decoder = decoder;
    }

    @Override
    public Resource<Drawable> decode(ByteBuffer source, int width, int height, Options options)
    throws IOException {
      ImageDecoder.Source byteBufferSource = ImageDecoder.createSource(source);
      return decoder.decode(byteBufferSource, width, height, options);
    }

    @Override
    public boolean handles(ByteBuffer source, Options options) throws IOException {
      return decoder.isAnimatedWebpBuffer(source);
    }
  }

  private static final class InputStreamDecoder implements ResourceDecoder<InputStream, Drawable> {
    private final AnimatedWebpDecoder decoder;

    InputStreamDecoder(AnimatedWebpDecoder decoder) {
      this.decoder = decoder;
    }

    @Override
    public Resource<Drawable> decode(InputStream source, int width, int height, Options options)
        throws IOException {
      // ByteBufferUtil.fromStream reads the stream into a buffer, so the full encoded image is
      // held in memory while ImageDecoder works on it.
      ImageDecoder.Source byteBufferSource =
          ImageDecoder.createSource(ByteBufferUtil.fromStream(source));
      return decoder.decode(byteBufferSource, width, height, options);
    }

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
      return decoder.isAnimatedWebpStream(source);
    }
  }

  Resource<Drawable> decode(
      ImageDecoder.Source source,
      int width,
      int height,
      Options options)
      throws IOException {
    // DefaultOnHeaderDecodedListener applies the requested width, height and Glide options once
    // ImageDecoder has read the header.
    Drawable result =
        ImageDecoder.decodeDrawable(source, new DefaultOnHeaderDecodedListener(
            width, height, options));
    // A WEBP that decodes to anything but an AnimatedImageDrawable, such as a still bitmap
    // drawable, becomes an IOException instead of a returned resource.
    if (result instanceof AnimatedImageDrawable) {
      return new AnimatedDrawableResource((AnimatedImageDrawable) result);
    } else {
      throw new IOException(
          "Received unexpected drawable type for animated webp, failing: " + result);
    }
  }

  boolean isAnimatedWebpStream(InputStream source) throws IOException {
    // The array pool lends byte arrays for reading the stream header while the type is detected.
    return isAnimatedWebpType(
        ImageHeaderParserUtils.getType(parsers, source, bitmapPool));
  }

  boolean isAnimatedWebpBuffer(ByteBuffer source) throws IOException {
    return isAnimatedWebpType(
        ImageHeaderParserUtils.getType(parsers, source));
  }

  private boolean isAnimatedWebpType(ImageHeaderParser.ImageType imageType) {
    return ImageHeaderParser.ImageType.ANIMATED_WEBP == imageType;
  }

  private static final class AnimatedDrawableResource implements Resource<Drawable> {
    private final AnimatedImageDrawable drawable;

    AnimatedDrawableResource(AnimatedImageDrawable drawable) {
      this.drawable = drawable;
    }

    @Override
    public Class<Drawable> getResourceClass() {
      return Drawable.class;
    }

    @Override
    public AnimatedImageDrawable get() {
      return drawable;
    }

    @Override
    public int getSize() {
      // Estimated cost is width × height × 4 bytes per ARGB_8888 pixel, doubled. A 100×50
      // animation counts as 100*50*4*2 = 40000 bytes.
      return drawable.getIntrinsicWidth()
          * drawable.getIntrinsicHeight()
          * Util.getBytesPerPixel(Bitmap.Config.ARGB_8888)
          * 2;
    }

    @Override
    public void recycle() {
      // Nothing is freed explicitly: recycling only stops playback and detaches the animation
      // callbacks.
      drawable.stop();
      drawable.clearAnimationCallbacks();
    }
  }
}
