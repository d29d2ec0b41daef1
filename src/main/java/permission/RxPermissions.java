/*
 * Requests Android runtime permissions through a headless fragment kept in the activity under a
 * fixed tag, and reports results as Rx streams. requestEach answers at once for permissions
 * already granted or revoked. For the rest it shares one subject per permission with the fragment,
 * asking the system only for those with no request already pending. request folds those
 * per-permission answers into one all-granted flag.
 */
package permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks for runtime permissions through a headless PermissionFragment added to the activity, and
 * answers with Rx: one Permission each, or whether all were granted.
 */
public class RxPermissions {
    static final String TAG = "RxPermissions";

    private final PermissionFragment fragment;

    public RxPermissions(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Reusing a fragment already added under the tag lets several RxPermissions for one
        // activity see the same pending requests.
        PermissionFragment found = (PermissionFragment) fragmentManager.findFragmentByTag(TAG);
        if (found == null) {
            found = new PermissionFragment();
            fragmentManager.beginTransaction().add(found, TAG).commitAllowingStateLoss();
            // Runs the add now rather than later, so the fragment is attached before any request
            // uses it.
            fragmentManager.executePendingTransactions();
        }
        fragment = found;
    }

    /** True once every one of the permissions is granted; false if any is refused. */
    public Observable<Boolean> request(String... permissions) {
        // buffer gathers exactly one answer per name into a list, so a single Boolean comes out
        // once every permission has answered.
        return requestEach(permissions).buffer(permissions.length).map(results -> {
            for (Permission permission : results) {
                if (!permission.granted) {
                    return false;
                }
            }
            return true;
        });
    }

    /** One Permission per name, in order; the ones not yet granted are asked for together. */
    public Observable<Permission> requestEach(String... permissions) {
        // defer makes the checks run at subscription, not when the Observable is built.
        return Observable.defer(() -> {
            List<Observable<Permission>> results = new ArrayList<>(permissions.length);
            List<String> unrequested = new ArrayList<>();
            for (String permission : permissions) {
                fragment.logDebug("Requesting permission " + permission);
                if (isGranted(permission)) {
                    results.add(Observable.just(new Permission(permission, true, false)));
                    continue;
                }
                if (isRevoked(permission)) {
                    results.add(Observable.just(new Permission(permission, false, false)));
                    continue;
                }
                PublishSubject<Permission> subject = fragment.getPendingRequest(permission);
                if (subject == null) {
                    unrequested.add(permission);
                    subject = PublishSubject.create();
                    // A later request for this permission while this one is open reuses the
                    // subject instead of asking the system again.
                    fragment.putPendingRequest(permission, subject);
                }
                results.add(subject);
            }
            if (!unrequested.isEmpty()) {
                fragment.requestPermissionsFor(unrequested.toArray(new String[0]));
            }
            // concat keeps the names' order, waiting on each pending subject before moving to the
            // next.
            return Observable.concat(Observable.fromIterable(results));
        });
    }

    private boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || fragment.isPermissionGranted(permission);
    }

    private boolean isRevoked(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fragment.isPermissionRevoked(permission);
    }
}
