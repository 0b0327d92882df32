/*
 * Unscrambles strings and scrambles byte arrays by XOR with two fixed key tables each, of coprime
 * lengths, so the combined byte key repeats every 224 positions and the string key every 91.
 */
package com.miterix.ead21;

public class encrypt {

	final private static short krypton32[] = { 70, 250, 78, 73, 26, 231, 227, 41, 177, 166, 243, 125, 164, 139, 158, 166,
		202, 4, 22, 34, 94, 191, 119, 60, 190, 219, 127, 235, 210, 97, 76, 150 };
	final private static short krypton7[] = { 26, 131, 111, 141, 200, 126, 111 };
	final private static char string_encrypt7[] = { 117, 67, 75, 72, 106, 45, 44 };
	final private static char string_encrypt13[] = { 118, 104, 125, 116, 55, 41, 76, 81, 113, 49, 51, 112, 108 };

	public static void encrypt_bytes(byte[] data) {
		
		int len = data.length;
		// The key position starts at the array length, so equal bytes XOR differently in arrays of
		// different lengths. Running it twice restores the data.
		for (int i=0, ki=len; i<len; i++, ki++) {
			data[i] ^= krypton32[ki%krypton32.length] ^ krypton7[ki%krypton7.length];
		}
	}

	
	// Skips the first 1 to 5 and the last 1 to 3 characters, depending on the seed.
	// "EF" stands for '\0', any other character after 'E' for 'E'.
	public static String decrypt_string(String s, int seed) {
		
		if (s.length() == 0) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();

		char c;
		int start = 1 + (seed % 5);
		int end = s.length() - (1 + (seed % 3));
		// The key index advances once per output character, so an escape pair uses one index. For
		// example, seed 7 gives start 3, end length minus 2 and index 10.
		int index = seed + start;
		for (int i=start; i<end; i++, index++) {
			c = s.charAt(i);
			if (c == 'E')  {
				c = s.charAt(++i);
				if (c == 'F') {
					c = 0;	// '\0'
				} else {
					c = 'E';
				}
			} 
			sb.append((char) (c ^ string_encrypt7[index % 7]
					            ^ string_encrypt13[index % 13]));

		}
		
		return sb.toString();
	}

}
