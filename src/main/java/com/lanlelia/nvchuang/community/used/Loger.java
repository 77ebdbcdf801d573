/*
 * Discards every call: log takes a tag and a message and outputs nothing.
 */
package com.lanlelia.nvchuang.community.used;

public class Loger {
	// 日志输出已关闭
	public static void log(String tag, String msg) {
	}
}
