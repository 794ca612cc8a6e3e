package mojo;

final class PooledBuffer extends Updatable {
    int refCount;
    int size;

    @Override
    public final void update() {
        // A nonzero refCount marks a live texture. Zeroing it makes a second update a no-op, so
        // the memory is not subtracted twice.
        if (this.refCount != 0) {
            GlRenderer.textureMemory -= this.size;
            GlRenderer.deleteTexture(this.refCount);
            this.refCount = 0;
        }
    }
}
