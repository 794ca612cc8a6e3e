package mojo;

final class TextureHandle extends Updatable {
    int textureId;
    int size;

    @Override
    public final void update() {
        // A nonzero textureId marks a live texture. Zeroing it makes a second update a no-op, so
        // the memory is not subtracted twice.
        if (this.textureId != 0) {
            GlRenderer.textureMemory -= this.size;
            GlRenderer.deleteTexture(this.textureId);
            this.textureId = 0;
        }
    }
}
