/* Stand-in for the chat SDK (not served by any registry): the call members this app calls. */
package org.matrix.androidsdk.call;

/** Where the local video sits, in percent of the display. */
public class VideoLayoutConfiguration {
    public int mX;
    public int mY;
    public int mWidth;
    public int mHeight;
    public int mDisplayWidth;
    public int mDisplayHeight;
    public boolean mIsPortrait;

    public VideoLayoutConfiguration(int x, int y, int width, int height, int displayWidth, int displayHeight) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mDisplayWidth = displayWidth;
        mDisplayHeight = displayHeight;
    }
}
