/*
 * Forwards every orientation reading from Android's listener to handleOrientation on the GameView
 * it was built from, using that view's context.
 */
package mojo;

import android.view.OrientationListener;

final class OrientationWatcher extends OrientationListener {
    private GameView owner;
    public OrientationWatcher(GameView view) {
        super(view.getContext());
        this.owner = view;
    }

    @Override
    public final void onOrientationChanged(int i) {
        this.owner.handleOrientation(i);
    }
}
