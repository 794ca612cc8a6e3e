/*
 * Supplies empty handlers for key, pointer and visibility events, so subclasses override only the
 * ones they react to, plus a static pause flag shared across screens.
 */
package game;

public class InputAdapter extends GameObject {
    /** LeaderboardScreen sets it when hidden and clears it when shown. */
    static boolean paused;

    public void keyPressed(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void keyReleased(int keyCode) {
    }

    public void pointerReleased(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    public void hideNotify() {
    }

    public void pointerMoved(int x, int y) {
    }

    public void showNotify() {
    }

    public void resume() {
    }
}
