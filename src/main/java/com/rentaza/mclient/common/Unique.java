/*
 * Hands out increasing ints starting at 1; synchronized so concurrent callers get distinct values.
 */
package com.rentaza.mclient.common;

public class Unique {
	private static int initValue = 0;
	
	public static synchronized int getUniqueValue() {
		initValue++;
		return initValue;
	}
}
