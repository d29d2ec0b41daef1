/* Stand-in for the chat SDK (not served by any registry): the call members this app calls. */
package org.matrix.androidsdk.call;

import android.view.View;

public interface IMXCallListener {
    void onStateDidChange(String state);

    void onCallError(String error);

    void onCallViewCreated(View callView);

    void onReady();

    void onCallAnsweredElsewhere();

    void onCallEnd(int aReasonId);

    void onPreviewSizeChanged(int width, int height);
}
