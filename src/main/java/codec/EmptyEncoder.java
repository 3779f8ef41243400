/*
 * Glide encoder that writes nothing: one shared instance is cast to any type, reports an empty id
 * and always returns false from encode.
 */
package codec;

import java.io.OutputStream;

import com.bumptech.glide.load.Encoder;

public class EmptyEncoder<T> implements Encoder<T> {

  private static final EmptyEncoder<?> INSTANCE = new EmptyEncoder<>();

  @SuppressWarnings("unchecked")
  public static <T> Encoder<T> empty() {
    return (Encoder<T>) INSTANCE;
  }

  @Override
  public String getId() {
    return "";
  }

  @Override
  public boolean encode(T data, OutputStream os) {
    return false;
  }
}
