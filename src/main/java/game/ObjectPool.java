/*
 * Keeps released objects for reuse. release resets an object and pushes it onto the list, and pop
 * takes one if any remain. acquire reuses one or falls back to the prototype's allocate, then
 * copies the prototype into the result.
 */
package game;

/**
 * Free list linked through each object's nextInPool field.
 */
public final class ObjectPool {
    private GameObject head;

    public final GameObject pop() {
        GameObject obj = this.head;
        if (obj != null) this.head = obj.nextInPool;

        return obj;
    }

    public final GameObject acquire(GameObject proto) {
        GameObject obj = this.head;
        if (obj != null) {
            this.head = obj.nextInPool;
        } else {
            obj = proto.allocate();
        }

        // The copy runs for reused and new objects alike, so both start as the prototype.
        proto.copyTo(obj);

        return obj;
    }

    public final void release(GameObject obj) {
        obj.reset();
        obj.nextInPool = this.head;
        this.head = obj;
    }
}
