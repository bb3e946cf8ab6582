package lib.permission.core.request;

/**
 * Stand-in for the permission library's result callback: {@link #onGranted()} when every
 * requested permission is granted, {@link #onDenied(DeniedPermissions)} otherwise.
 */
public interface PermissionResultCallback {
	void onGranted();

	void onDenied(DeniedPermissions denied);
}
