/*
 * Glide resource encoder that never writes: one shared stateless instance serves every type T, its
 * id is empty, and encode always returns false without touching the stream.
 */
package codec;

import java.io.OutputStream;

import com.bumptech.glide.load.ResourceEncoder;

import com.bumptech.glide.load.engine.Resource;

public class EmptyResourceEncoder<T> implements ResourceEncoder<T> {

  private static final EmptyResourceEncoder<?> INSTANCE = new EmptyResourceEncoder<>();

  @SuppressWarnings("unchecked")
  public static <T> EmptyResourceEncoder<T> empty() {
    return (EmptyResourceEncoder<T>) INSTANCE;
  }

  @Override
  public String getId() {
    return "";
  }

  @Override
  public boolean encode(Resource<T> data, OutputStream os) {
    return false;
  }
}
