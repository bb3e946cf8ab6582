package b.d.a;

import java.util.List;

/**
 * Stand-in for the permission library's denied-permission value: the permissions the user
 * refused.
 */
public class a_2 {
	private final List<String> permissions;

	public a_2(List<String> permissions) {
		this.permissions = permissions;
	}
}
