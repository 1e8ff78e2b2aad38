/*
 * Requests runtime permissions as an Observable. requestEachCombined checks each permission on
 * subscribe and emits granted at once when none is missing. Otherwise it gives the missing ones
 * and the emitter to a retained, view-less PermissionsFragment, found or added by tag. The
 * fragment holds that emitter until the system result arrives, then emits one combined Permission
 * and completes.
 */
package com.galrero.pbmobile.utils.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * 运行时权限申请：已全部授予时直接给出结果，否则通过一个无界面的 Fragment 向系统申请，
 * 在 onRequestPermissionsResult 中给出合并后的一个 Permission（全部授予才算 granted）
 */
public class RxPermissions {
    static final String TAG = "RxPermissions";
    static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Below Android 6.0, permissions are granted at install, so every one counts as granted.
     */
    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请全部权限，结果合并为一个 Permission 发出后结束
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        // Runs on each subscription, so permissions are checked again every time; only the missing
        // ones are requested, and an empty argument list emits granted.
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (!isGranted(p)) {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                emitter.onNext(new Permission(true));
                emitter.onComplete();
                return;
            }
            PermissionsFragment fragment = getFragment();
            fragment.request(missing.toArray(new String[0]), emitter);
        });
    }

    private PermissionsFragment getFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Reusing the tagged fragment keeps one per activity; committing now adds it at once, so
        // request can follow directly.
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * 接收系统权限申请结果的无界面 Fragment
     */
    public static class PermissionsFragment extends Fragment {
        private ObservableEmitter<Permission> pending;

        public PermissionsFragment() {
            // Retained across configuration changes, so the pending emitter survives until the
            // result arrives.
            setRetainInstance(true);
        }

        void request(String[] missing, ObservableEmitter<Permission> emitter) {
            // Holds one emitter at a time; a second request made before the result arrives
            // replaces it.
            pending = emitter;
            requestPermissions(missing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            ObservableEmitter<Permission> emitter = pending;
            pending = null;
            // Starts true only when the result lists at least one permission, so a cancelled
            // request with empty arrays reports not granted. Any entry without a matching result,
            // or with a denial, makes the whole result false.
            boolean granted = permissions.length > 0;
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            // Nothing is emitted if the subscriber has already disposed.
            if (!emitter.isDisposed()) {
                emitter.onNext(new Permission(granted));
                emitter.onComplete();
            }
        }
    }
}
