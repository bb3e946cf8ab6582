package lib.permission.core.request;

import java.util.List;

/**
 * Stand-in for the permission library's denied-permission value: the permissions the user
 * refused.
 */
public class DeniedPermissions {
	private final List<String> permissions;

	public DeniedPermissions(List<String> permissions) {
		this.permissions = permissions;
	}
}
