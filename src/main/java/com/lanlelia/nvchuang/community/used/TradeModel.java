/*
 * Serializable holder for an _id and a name, whose toString prints both.
 */
package com.lanlelia.nvchuang.community.used;

import java.io.Serializable;

public class TradeModel implements Serializable {

	public String _id;

	public String name;

	@Override
	public String toString() {
		return "TradeModel [_id=" + _id + ", name=" + name + "]";
	}

}
