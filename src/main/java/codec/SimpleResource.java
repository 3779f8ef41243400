/*
 * Wraps one non-null value as a Glide Resource. A null value throws NullPointerException, getSize
 * always reports 1, and recycle does nothing, so the value is never released.
 */
package codec;

import com.bumptech.glide.load.engine.Resource;

public class SimpleResource<T> implements Resource<T> {
    protected final T data;

    public SimpleResource(T data) {
        if (data == null) {
            throw new NullPointerException("Data must not be null");
        }
        this.data = data;
    }

    @Override
    public final T get() {
        return data;
    }

    @Override public final int getSize() {
        return 1;
    }

    @Override public void recycle() {
        // Do nothing.
    }
}
