/*
 * Mutable box that holds a single public String value.
 */
package com.lanlelia.nvchuang.dynamic.used;

public class PlainStringHolder {
	public String value;
}
