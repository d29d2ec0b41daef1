/*
 * Runs permission requests from a retained, UI-less fragment and reports each result through an
 * RxJava PublishSubject kept per permission name. A caller registers a subject with
 * putPendingRequest and then calls requestPermissionsFor. When the system answers with request
 * code 42, onRequestPermissionsResult gathers the rationale flags and dispatchPermissionResults
 * emits one Permission to each matching subject, completes it and removes it from the map.
 */
package permission;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.PublishSubject;

/**
 * Headless Fragment that requests permissions.
 */
public class PermissionFragment extends Fragment {

    /**
     * At most one subject per permission name; registering the same name again replaces the
     * earlier subject and returns it.
     */
    private Map<String, PublishSubject<Permission>> pendingRequests = new HashMap<>();
    private boolean loggingEnabled;

    public PublishSubject<Permission> putPendingRequest(String permission, PublishSubject<Permission> subject) {
        return pendingRequests.put(permission, subject);
    }

    @TargetApi(Build.VERSION_CODES.M)
    void requestPermissionsFor(String[] permissions) {
        // Request code 42 is the value onRequestPermissionsResult checks before dispatching.
        requestPermissions(permissions, 42);
    }

    void dispatchPermissionResults(String[] permissions, int[] grantResults, boolean[] shouldShowRequestPermissionRationale) {
        for (int i = 0, size = permissions.length; i < size; i++) {
            logDebug("onRequestPermissionsResult  " + permissions[i]);
            // Find the corresponding subject
            PublishSubject<Permission> subject = pendingRequests.get(permissions[i]);
            // A result with no registered subject ends the whole loop, so the permissions after it
            // in the same arrays get no emission.
            if (subject == null) {
                // No subject found
                Log.e("RxPermissions", "RxPermissions.onRequestPermissionsResult invoked but didn't find the corresponding permission request.");
                return;
            }
            // The entry is removed before emitting, so hasPendingRequest returns false for this
            // name from then on.
            pendingRequests.remove(permissions[i]);
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale[i]));
            // Each subject receives exactly one Permission followed by completion, so subscribers
            // see a single value.
            subject.onComplete();
        }
    }

    public boolean hasPendingRequest(String permission) {
        return pendingRequests.containsKey(permission);
    }

    public PublishSubject<Permission> getPendingRequest(String permission) {
        return pendingRequests.get(permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean isPermissionGranted(String permission) {
        return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean isPermissionRevoked(String permission) {
        return getActivity().getPackageManager().isPermissionRevokedByPolicy(permission, getActivity().getPackageName());
    }

    void logDebug(String message) {
        if (loggingEnabled) {
            Log.d("RxPermissions", message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps pendingRequests across configuration changes so answers
        // arriving after a rotation still find their subjects.
        setRetainInstance(true);
    }

    @TargetApi(Build.VERSION_CODES.M) @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for any other request code are ignored.
        if (requestCode != 42) return;

        // The flags array is index-aligned with permissions and grantResults, as
        // dispatchPermissionResults reads all three by the same index.
        boolean[] shouldShowRequestPermissionRationale = new boolean[permissions.length];

        for (int i = 0; i < permissions.length; i++) {
            shouldShowRequestPermissionRationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
        }

        dispatchPermissionResults(permissions, grantResults, shouldShowRequestPermissionRationale);
    }
}
