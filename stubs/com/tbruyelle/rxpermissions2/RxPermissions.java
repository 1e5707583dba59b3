// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions):
// a small stand-in written from the app's calls, with only the members the app uses.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Asks the activity for runtime permissions through a headless fragment and emits the answer
 * when the user has replied (at once when every permission is already granted).
 */
public class RxPermissions {

    private static final String TAG = "RxPermissionsStandIn";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** One Permission for all of them: granted only if every one is granted. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    emitter.onNext(new Permission(TextUtils.join(", ", permissions), true, false));
                    emitter.onComplete();
                    return;
                }
                final String[] asked = missing.toArray(new String[0]);
                requestFragment().request(asked, new Callback() {
                    @Override
                    public void onResult(int[] results) {
                        boolean granted = true;
                        boolean rationale = false;
                        for (int i = 0; i < asked.length; i++) {
                            if (i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                                rationale |= activity.shouldShowRequestPermissionRationale(asked[i]);
                            }
                        }
                        emitter.onNext(new Permission(TextUtils.join(", ", permissions), granted, rationale));
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    private RequestFragment requestFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    interface Callback {
        void onResult(int[] results);
    }

    /** Headless fragment that makes the system request and receives its result. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private final List<Callback> pending = new ArrayList<>();

        public RequestFragment() {
        }

        @SuppressWarnings("deprecation")
        void request(String[] permissions, Callback callback) {
            pending.add(callback);
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending.isEmpty()) {
                return;
            }
            // Answers go to the waiting callbacks in the order the requests were made, matched
            // only by position. The library instead routes each result to its waiter by permission
            // name, so overlapping requests here can get each other's results.
            pending.remove(0).onResult(grantResults);
        }
    }
}
