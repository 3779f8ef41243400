/*
 * Glide transformation that leaves resources untouched: transform returns the same resource
 * whatever the target width and height, and one shared instance serves every type.
 */
package codec;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

public class IdentityTransformation<T> implements Transformation<T> {
  private static final Transformation<?> INSTANCE = new IdentityTransformation<>();

  @SuppressWarnings("unchecked")
  public static <T> IdentityTransformation<T> empty() {
    return (IdentityTransformation<T>) INSTANCE;
  }

  @Override
  public String getId() {
    return "";
  }

  @Override
  public Resource<T> transform(Resource<T> resource, int outputWidth, int outputHeight) {
    return resource;
  }
}
