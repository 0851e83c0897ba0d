/*
 * Base for renderers that fill a fixed-size float array: position is the next index to write,
 * reset rewinds it to zero, and setScale stores the factors that subclasses apply during layout.
 */
package app.graphics.buffer;

public abstract class AbstractVertexBuffer<T> {
    public final float[] vertices;
    protected int stride = 0;
    protected int offset = 0;
    protected int position = 0;
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;

    public AbstractVertexBuffer(int count) {
        this.vertices = new float[count];
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void reset() {
        this.position = 0;
    }

    public int getCapacity() {
        return this.vertices.length;
    }
}
