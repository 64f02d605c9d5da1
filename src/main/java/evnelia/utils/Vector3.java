package evnelia.utils;

/**
 * A vector in three-dimensional space.
 */
public class Vector3 {
	private final double x;
	private final double y;
	private final double z;

	/**
	 * The axis about which a rotation can take place.
	 */
	public enum Axis {
		AXIS_X, AXIS_Y, AXIS_Z
	}

	/**
	 * Constructs a zero-vector.
	 */
	public Vector3() {
		this(0, 0, 0);
	}

	/**
	 * Constructs a vector with given coordinates.
	 * @param x X coordinate of the vector.
	 * @param y Y coordinate of the vector.
	 * @param z Z coordinate of the vector.
	 */
	public Vector3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Creates a vector out of raw sensor input values.
	 * @param accXCompensated Raw input X value.
	 * @param accYCompensated Raw input Y value.
	 * @param accZCompensated Raw input Z value.
	 * @return A vector with the sensor input.
	 */
	public static Vector3 fromRawInput(long accXCompensated, long accYCompensated, long accZCompensated) {
		// Example: a raw value of 16384 becomes 1.0.
		final double acc_conversion = 6.1035156250E-5; // 1/16384 per LSB
		return new Vector3(accXCompensated * acc_conversion, accYCompensated * acc_conversion, accZCompensated * acc_conversion);
	}

	/**
	 * Returns the X coordinate of the vector.
	 * @return X Coordinate of the vector.
	 */
	public double getX() {
		return x;
	}

	/**
	 * Returns the Y coordinate of the vector.
	 * @return Y Coordinate of the vector.
	 */
	public double getY() {
		return y;
	}

	/**
	 * Returns the Z coordinate of the vector.
	 * @return Z Coordinate of the vector.
	 */
	public double getZ() {
		return z;
	}

	/**
	 * Returns a string representation of the vector in the format "Vector3<x, y, z>".
	 * @return A string representation of the vector.
	 */
	@Override
	public String toString() {
		return String.format("Vector3<%f, %f, %f>", x, y, z);
	}

	/**
	 * Returns a vector with entries having the inverted sign.
	 * @return A vector with entries having the inverted sign.
	 */
	public Vector3 invert() {
		return new Vector3(-x, -y, -z);
	}

	/**
	 * Rotates the vector about a given axis with a given angle.
	 * @param ax The axis about which the vector is rotated.
	 * @param a The angle about which the vector is rotated.
	 * @return The rotated vector.
	 */
	public Vector3 rotate(Axis ax, Angle a) {
		double[][] A = new double[3][3];
		double cos_a = Math.cos(a.toRadians());
		double sin_a = Math.sin(a.toRadians());

		// A positive angle turns counter-clockwise looking down the axis: (1, 0, 0) turned 90
		// degrees about Z becomes (0, 1, 0).
		if (ax == Axis.AXIS_X) {
			A[0][0] = 1;
			A[1][1] = cos_a;
			A[1][2] = -sin_a;
			A[2][1] = sin_a;
			A[2][2] = cos_a;
		} else if (ax == Axis.AXIS_Y) {
			// The sin terms sit opposite to the X and Z cases, so (0, 0, 1) turned 90 degrees
			// about Y becomes (1, 0, 0).
			A[0][0] = cos_a;
			A[0][2] = sin_a;
			A[1][1] = 1;
			A[2][0] = -sin_a;
			A[2][2] = cos_a;
		} else if (ax == Axis.AXIS_Z) {
			A[0][0] = cos_a;
			A[0][1] = -sin_a;
			A[1][0] = sin_a;
			A[1][1] = cos_a;
			A[2][2] = 1;
		} else {
			throw new IllegalArgumentException("Illegal rotation axis provided.");
		}

		double[] newCoords = new double[3];

		for (int i = 0; i < 3; i++) {
			newCoords[i] = A[i][0] * x + A[i][1] * y + A[i][2] * z;
		}

		return new Vector3(newCoords[0], newCoords[1], newCoords[2]);
	}

	/**
	 * Adds vectors together.
	 * @param in1 The first vector.
	 * @param in2 The vectors to add to the first vector.
	 * @return The sum of the vectors.
	 */
	public static Vector3 add(Vector3 in1, Vector3... in2) {
		double newX = in1.x;
		double newY = in1.y;
		double newZ = in1.z;

		// With no addends the result is a copy of in1.
		for (Vector3 addend : in2) {
			newX += addend.x;
			newY += addend.y;
			newZ += addend.z;
		}

		return new Vector3(newX, newY, newZ);
	}

	/**
	 * Multiply a vector with a constant scalar.
	 * @param in1 The vector.
	 * @param c The constant scalar.
	 * @return The product of the vector with the scalar.
	 */
	public static Vector3 mult(Vector3 in1, double c) {
		double newX = c * in1.x;
		double newY = c * in1.y;
		double newZ = c * in1.z;

		return new Vector3(newX, newY, newZ);
	}

	/**
	 * Calculate the scalar product of two vectors.
	 * @param in1 The first vector.
	 * @param in2 The second vector.
	 * @return The calculated product.
	 */
	public static double dot(Vector3 in1, Vector3 in2) {
		return in1.x * in2.x + in1.y * in2.y + in1.z * in2.z;
	}

	/**
	 * Calculates the Euclidean norm of the vector.
	 * @param in1 The vector.
	 * @return The Euclidean norm of the vector.
	 */
	public static double norm(Vector3 in1) {
		return Math.sqrt(Vector3.dot(in1, in1));
	}

	/**
	 * Calculates the angle between two vectors.
	 * @param in1 The first vector.
	 * @param in2 The second vector.
	 * @return The calculated angle.
	 */
	public static Angle angle(Vector3 in1, Vector3 in2) {
		double dp = Vector3.dot(in1, in2);
		// If either vector has zero length this is 0/0, so acos returns NaN.
		double cos_angle = dp / (Vector3.norm(in1) * Vector3.norm(in2));
		return Angle.fromRadians(Math.acos(cos_angle));
	}

	/**
	 * Uses the standard basis only; the result lies between 0 and 180 degrees.
	 */
	public static Angle angleWithZAxis(Vector3 in1) {
		return Vector3.angle(Basis3.standardBasis.getBZ(), in1);
	}

	/**
	 * Projects in1 onto the XZ and YZ planes of the given basis and measures each projection from
	 * the standard Z axis. Example with the standard basis: (1, 0, 1) gives 45 degrees and 0
	 * degrees.
	 */
	public static Angle2D angleWithZAxis2D(Vector3 in1, Basis3 basis) {
		Vector3 xzComponent = new Vector3(
				Vector3.dot(in1, basis.getBX()),
				0,
				Vector3.dot(in1, basis.getBZ())
		);
		Vector3 yzComponent = new Vector3(
				0,
				Vector3.dot(in1, basis.getBY()),
				Vector3.dot(in1, basis.getBZ())
		);

		return new Angle2D(Vector3.angle(Basis3.standardBasis.getBZ(), xzComponent), Vector3.angle(Basis3.standardBasis.getBZ(), yzComponent));
	}

	public static Angle2D angleWithZAxis2D(Vector3 in1) {
		return angleWithZAxis2D(in1, Basis3.standardBasis);
	}

	/**
	 * Normalizes the vector, making it have a length of one.
	 * The returned vector is the zero vector if the original vector was the zero vector.
	 * @param in1 The vector.
	 * @return A normalized vector whose direction is identical to the original vector but whose length is one.
	 */
	public static Vector3 normalize(Vector3 in1) {
		double n = Vector3.norm(in1);
		// The zero vector is returned as is instead of dividing by zero.
		if (n > 0) {
			return new Vector3(in1.x / n, in1.y / n, in1.z / n);
		} else {
			return new Vector3(0, 0, 0);
		}
	}
}
