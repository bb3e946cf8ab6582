/*
 * Opens the input-method settings list and then, on each creation, checks storage read and write
 * access. If either permission is missing, a confirm dialog comes first. Only when the user
 * accepts are both permissions requested, with code 110, and the result goes to
 * PermissionCallback.
 */
package com.elvator.inputmethod.activities;

import android.Manifest;
import android.os.Bundle;

import lib.permission.core.PermissionHelper;
import lib.permission.core.request.PermissionRequest;

import com.elvator.inputmethod.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;

public class MainActivity extends CommonListActivity {

    /**
     * 请求存储权限，如果已经授权自动忽略
     */
    private void requestStoragePermission() {
        // Nothing is shown when the list of denied permissions is empty.
        if (!Fusion.isEmpty(PermissionHelper.getDeniedPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}))) {
            // 未授权，进行授权
            ConfirmDialog.open(this, getString(R.string.for_your_convenienc),
                    getString(R.string.go_open), res -> {
                if (res) {
                    PermissionRequest permissionRequest = PermissionHelper.with(this);
                    permissionRequest.permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    permissionRequest.request(110, new PermissionCallback(this));
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings fragment is entered before the permission check, so the list appears behind
        // any dialog.
        enter(new ImeSettingsFragment(this));
        requestStoragePermission();
    }
}
