package b.d.a;

/**
 * Stand-in for the permission library's result callback (shortened names as the app calls them):
 * {@link #a()} when every requested permission is granted, {@link #a(a_2)} otherwise.
 */
public interface c {
	void a();

	void a(a_2 denied);
}
