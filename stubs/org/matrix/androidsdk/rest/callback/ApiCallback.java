/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.callback;

import org.matrix.androidsdk.rest.model.MatrixError;

public interface ApiCallback<T> {
    void onSuccess(T info);

    void onNetworkError(Exception e);

    void onMatrixError(MatrixError e);

    void onUnexpectedError(Exception e);
}
