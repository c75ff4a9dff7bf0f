package unnamed;

/**
 * 16.16 fixed point arithmetic; TRACK_MAX is one.
 */
final class MathUtil {
	static final int TRACK_MAX = 1 << 16;

	static int divide(int a, int b) {
		// divide(1 << 16, 2 << 16) gives 1 << 15, which is one half; a b of 0 throws
		// ArithmeticException.
		return (int) (((long) a << 16) / b);
	}

	static int multiply(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}
}
