/*
 * Returns length bytes drawn from a new SecureRandom; a length of zero gives an empty array and a
 * negative length throws.
 */
package com.bralavia.jiaoyihu.app.utils.credit;

import java.security.SecureRandom;
import java.util.Random;

public class RandomUtils {

	public static byte[] randomByte(int length) {
		byte[] bs = new byte[length];
		Random random = new SecureRandom();
		random.nextBytes(bs);
		return bs;
	}
}
