package evnelia.utils;

/**
 * A basis of three-dimensional space, given by its three basis vectors.
 */
public class Basis3 {
	/**
	 * The standard basis: (1, 0, 0), (0, 1, 0) and (0, 0, 1).
	 */
	public static final Basis3 standardBasis = new Basis3(new Vector3(1, 0, 0), new Vector3(0, 1, 0), new Vector3(0, 0, 1));

	private final Vector3 bx;
	private final Vector3 by;
	private final Vector3 bz;

	/**
	 * Constructs a basis out of three vectors.
	 * @param bx The X basis vector.
	 * @param by The Y basis vector.
	 * @param bz The Z basis vector.
	 */
	public Basis3(Vector3 bx, Vector3 by, Vector3 bz) {
		this.bx = bx;
		this.by = by;
		this.bz = bz;
	}

	public Vector3 getBX() {
		return bx;
	}

	public Vector3 getBY() {
		return by;
	}

	public Vector3 getBZ() {
		return bz;
	}
}
