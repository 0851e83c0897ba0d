/*
 * Wraps a non-null byte array as a Glide Resource: the size reported is the array length, get
 * hands back that same array, and recycle has nothing to free.
 */
package app.resource;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

/**
 * Resource implementation for byte arrays.
 */
public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        this.bytes = Preconditions.checkNotNull(bytes);
    }
    
    @Override
    public int getSize() {
        return bytes.length;
    }

    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public void recycle() {
        // Nothing to release
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }
}
