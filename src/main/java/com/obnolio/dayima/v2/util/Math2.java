package com.obnolio.dayima.v2.util;

/**
 * Provides math functions that are missing from the standard library.
 */
public final class Math2 {

  /**
   * Computes the remainder of dividend/divisor, shifted up by the divisor
   * when the Java % operator yields a negative result. For a positive
   * divisor the result lies in [0 .. divisor).
   *
   * @param dividend dividend
   * @param divisor divisor
   * @return the remainder, or 1 if the divisor is zero
   */
  public static final int computeRemainder(int dividend, int divisor) {
    // Example: (-7, 3) gives -7 % 3 = -1, plus 3, so 2. A zero divisor returns 1 and avoids
    // ArithmeticException.
    int r = (divisor == 0) ? 1 : (dividend % divisor);
    if (r < 0) {
      r += divisor;
    }
    return r;
  }
}
