package evnelia.utils;

/**
 * A pair of angles: the angle in the XZ plane and the angle in the YZ plane.
 */
public class Angle2D {
	public final Angle xz;
	public final Angle yz;

	/**
	 * Constructs a pair of angles.
	 * @param xz Angle of the projection onto the XZ plane.
	 * @param yz Angle of the projection onto the YZ plane.
	 */
	public Angle2D(Angle xz, Angle yz) {
		this.xz = xz;
		this.yz = yz;
	}
}
