/*
 * Filters candidate strings against a reference given to set(). Each digest packs a per-character
 * bit set above a capped length, and check() accepts a digest only if its length and count of
 * shared bits fall within limits taken from the reference.
 */
package com.miterix.ead21;

public class Digest {
	private static int ref_digest;
	private static int min_count;
	private static int min_lth;
	private static int max_lth;
	private final static int[] no_of_bits = { 0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2,
			3, 2, 3, 3, 4 };
	private final static int[] min_counts = { 0, 1, 1, 2, 3, 4, 5, 6, 7, 8, 8,
			9, 10, 11, 12, 13, 14, 14, 15, 16, 17, 18, 18, 19, 20, 21, 22, 23,
			24, 25, 26 };
	private final static int[] min_lths = { 0, 1, 2, 3, 3, 4, 5, 5, 6, 7, 8, 9,
			10, 11, 12, 13 };
	private final static int[] max_lths = { 0, 1, 2, 4, 5, 6, 8, 9, 10, 11, 12,
			13, 14, 15, 16, 17 };
	static int log = 0;

	/**
	 * Character c sets bit c % 28 above a 4-bit length capped at 15; ab gives bits 17 and 18 plus
	 * 2.
	 */
	private static int make(String str) {
		int letters = 0;
		int lth = str.length();
		for (int k = 0; k < lth; k++) {
			letters |= 1 << (str.charAt(k) % 28);
		}
		lth = (lth <= 15) ? lth : 15;
		return (letters << 4) + lth;
	}

	/**
	 * Adds the table value for each of the seven 4-bit groups above the length.
	 */
	private static int count(int dig) {
		int count = 0;
		for (int k = 0; k < 7; k++) {
			dig >>= 4;
			count += no_of_bits[dig & 0x0F];
		}
		return count;
	}

	public static void set(String str) {
		ref_digest = make(str);
		min_count = min_counts[count(ref_digest)];
		int lth = ref_digest & 0x0F;

		min_lth = min_lths[lth];
		max_lth = max_lths[lth];
		log = 100;
	}

	public static boolean check(int dig) {
		int lth = dig & 0x0F;
		if (lth < min_lth || lth > max_lth)
			return false;
		int count = count(dig & ref_digest);
		if (count < min_count)
			return false;
		else
			return true;
	}
}
