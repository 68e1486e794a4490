/*
 * Prints debug messages to standard output only when IS_DBG is true; it is false, so log prints
 * nothing.
 */
package com.pelvevia.utils;

public class Util {
	private static final boolean IS_DBG = false;

	public static void log(String msg) {
		if(IS_DBG) {
			System.out.println(msg);
		}
	}
}
