/*
 * Names three fill shapes, with a private helper that tests a string against them, ignoring case.
 */
package studio.priravik.material;

public enum FillShape {
	FLAT,
	CENTER,
	RING,
	;
	
	private static boolean matchesName(String name) {
		if (name == null) throw new NullPointerException();
		for (FillShape shape : values()) {
			if (name.toUpperCase().equals(shape.toString())) {
				return true;
			}
		}
		return false;
	}
}
