/*
 * Stand-in for the pull-to-refresh library: how far the content is pulled (pixels, either way).
 */
package in.srain.cube.views.ptr.indicator;

public class PtrIndicator {
    private int currentPos;
    private int lastPos;

    public void setCurrentPos(int pos) {
        lastPos = currentPos;
        currentPos = pos;
    }

    public int getCurrentPosY() {
        return currentPos;
    }

    public int getLastPosY() {
        return lastPos;
    }
}
