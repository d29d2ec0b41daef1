/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.callback;

import android.app.Activity;
import android.widget.Toast;

import org.matrix.androidsdk.rest.model.MatrixError;

/** A callback whose failures, when it has an activity, are shown to the user as a toast. */
public class SimpleApiCallback<T> implements ApiCallback<T> {
    private final Activity activity;

    public SimpleApiCallback() {
        this(null);
    }

    public SimpleApiCallback(Activity activity) {
        this.activity = activity;
    }

    private void show(String message) {
        if (activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    public void onSuccess(T info) {
    }

    @Override
    public void onNetworkError(Exception e) {
        show(e.getLocalizedMessage());
    }

    @Override
    public void onMatrixError(MatrixError e) {
        show(e.getLocalizedMessage());
    }

    @Override
    public void onUnexpectedError(Exception e) {
        show(e.getLocalizedMessage());
    }
}
