package com.jalvezo.visualtourism.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions and asks for the missing ones, from the fragment when one is given
 * (so its onRequestPermissionsResult receives the answer), else from the activity.
 */
public class PermissionChecker {

    /**
     * Request code of every permission request made here; no screen's own request uses it (their
     * onRequestPermissionsResult may match on their own codes).
     */
    public static final int REQUEST_CODE = 1000;

    private Activity activity;
    private Fragment fragment;
    private List<String> permissions;
    private List<String> permissionNames;
    private String tips;
    private DialogInterface.OnClickListener onClickListener;

    public PermissionChecker(Activity activity, Fragment fragment, List<String> permissions, List<String> permissionNames,
                             String tips, DialogInterface.OnClickListener onClickListener) {
        this.activity = activity;
        this.fragment = fragment;
        this.permissions = permissions;
        this.permissionNames = permissionNames;
        this.tips = tips;
        this.onClickListener = onClickListener;
    }

    /**
     * True when every permission is granted. Otherwise asks for the missing ones and returns false.
     * A permission refused before is first explained in a dialog: "去授权" asks again, "取消"
     * goes on through onClickListener.
     */
    public boolean checkPermission() {
        final List<String> missing = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        boolean refusedBefore = false;
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                if (permissionNames != null && i < permissionNames.size()) {
                    if (names.length() > 0) {
                        names.append("、");
                    }
                    names.append(permissionNames.get(i));
                }
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    refusedBefore = true;
                }
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (refusedBefore) {
            new AlertDialog.Builder(activity)
                    .setMessage(tips + "，需要以下权限：" + names)
                    .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request(missing);
                        }
                    })
                    .setNegativeButton("取消", onClickListener)
                    .show();
        } else {
            request(missing);
        }
        return false;
    }

    private void request(List<String> missing) {
        String[] array = missing.toArray(new String[0]);
        if (fragment != null) {
            fragment.requestPermissions(array, REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, array, REQUEST_CODE);
        }
    }
}
