/*
 * Answers MotionHelper's pointer queries by forwarding to MotionEvent's multi-touch methods.
 */
package mojo;

import android.view.MotionEvent;

public class SDK5 extends MotionHelper {

  @Override
  public final int getPointerCount( MotionEvent event ) {
    return event.getPointerCount();
  }

  @Override
  public final int getPointerId( MotionEvent event, int index ) {
    // Maps a pointer index, 0 to count minus 1, to the id that follows one touch across events.
    return event.getPointerId( index );
  }

  @Override
  public final float getX( MotionEvent event, int pointerIndex ) {
    return event.getX( pointerIndex );
  }

  @Override
  public final float getY( MotionEvent event, int pointerIndex ) {
    return event.getY( pointerIndex );
  }

}
