/* Stand-in for the chat SDK (not served by any registry): the call members this app calls. */
package org.matrix.androidsdk.call;

import android.view.View;

/** A call listener that hears nothing until a subclass overrides it. */
public class MXCallListener implements IMXCallListener {
    @Override
    public void onStateDidChange(String state) {}

    @Override
    public void onCallError(String error) {}

    @Override
    public void onCallViewCreated(View callView) {}

    @Override
    public void onReady() {}

    @Override
    public void onCallAnsweredElsewhere() {}

    @Override
    public void onCallEnd(int aReasonId) {}

    @Override
    public void onPreviewSizeChanged(int width, int height) {}
}
