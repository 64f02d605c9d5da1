package evnelia.utils;

/**
 * An angle, held in radians.
 */
public class Angle {
	private final double radians;

	private Angle(double radians) {
		this.radians = radians;
	}

	/**
	 * Creates an angle from a value in radians.
	 * @param radians The angle in radians.
	 * @return The angle.
	 */
	public static Angle fromRadians(double radians) {
		return new Angle(radians);
	}

	/**
	 * Returns the angle in radians.
	 * @return The angle in radians.
	 */
	public double toRadians() {
		return radians;
	}

	/**
	 * Returns the angle in degrees.
	 * @return The angle in degrees.
	 */
	public float toDegrees() {
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Returns the angle in degrees, for example "2.1".
	 * @return A string representation of the angle in degrees.
	 */
	@Override
	public String toString() {
		return Float.toString(toDegrees());
	}
}
