package mojo;

import android.view.OrientationListener;

final class OrientationWatcher extends OrientationListener {
    private OrientationSource owner;
    public OrientationWatcher(OrientationSource orientationSource) {
        super(orientationSource.getContext());
        this.owner = orientationSource;
    }

    @Override
    public final void onOrientationChanged(int i) {
        this.owner.handleOrientation(i);
    }
}
