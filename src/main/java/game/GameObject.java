package game;

import mojo.DataObject;
import mojo.Listener;
import mojo.Polygon;

/**
 * flags keeps the type in its low 16 bits and other state in its high 16 bits. listed is 0 when
 * the object is not in the scene.
 */
public class GameObject extends DataObject
{
    static final int[] scratch;
    int minX;
    int minY;
    int maxX;
    int maxY;
    int flags;
    int listed;
    int gridLevel;
    int gridIndex;
    int pairMark;
    GameObject nextInPool;
    /** Hears only setPhase; listeners added with addListener hear dispatch. */
    private Listener owner;
    
    public static GameObject lookup(final int idx) {
        // -1 means no object.
        if (idx == -1) {
            return null;
        }
        return ObjectFactory.getObject(idx);
    }
    
    /**
     * Only flags is copied; the box, listing and grid index start at zero before
     * initialize runs.
     */
    protected void copyTo(final GameObject dst) {
        dst.flags = this.flags;
        dst.minX = 0;
        dst.minY = 0;
        dst.maxX = 0;
        dst.maxY = 0;
        dst.listed = 0;
        dst.gridIndex = 0;
        dst.initialize();
    }
    
    public void onAdd() {
    }
    
    public void update() {
    }
    
    public void draw() {
    }
    
    protected GameObject allocate() {
        return null;
    }
    
    public final void setCollision(final int type, final int mask) {
        // This overwrites the type half as well. type must be 0 to 65535, or its sign bits spill
        // into the mask half.
        this.flags = (mask << 16 | type);
    }
    
    public void updateBounds() {
    }
    
    protected void reset() {
    }
    
    /**
     * A pooled copy starts with no listeners and no owner, so it reports to nobody it served before.
     */
    protected void initialize() {
        clearListeners();
        this.owner = null;
    }
    
    /** Collision hook: CollisionGrid calls it with 5 and the other object. */
    public void handleMessage(final int msg, final Object data) {
    }
    
    /** Gives a pooled copy back to its pool. */
    public void recycle() {
    }
    
    public final void setOwner(final Listener owner) {
        this.owner = owner;
    }
    
    final void setPhase(final int phase, final Object arg) {
        if (this.owner != null) {
            this.owner.dispatch(phase, this, arg);
        }
    }
    
    public final void setType(final int type) {
        this.flags = ((this.flags & 0xFFFF0000) | type);
    }
    
    public GameObject getChild() {
        return null;
    }
    
    public final void markHit(final int period) {
        // This keeps the type, clears every other high bit and sets bit 20.
        this.flags = (this.flags & 0xFFFF) | 0x100000;
    }
    
    public Polygon getShape() {
        return null;
    }
    
    public final boolean isListed() {
        return this.listed != 0;
    }
    
    public final int getType() {
        return this.flags & 0xFFFF;
    }
    
    static {
        scratch = new int[2];
    }
}
