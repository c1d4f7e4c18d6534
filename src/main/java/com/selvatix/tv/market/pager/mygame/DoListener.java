/*
 * Callback that hands an untyped object to its implementer.
 */
package com.selvatix.tv.market.pager.mygame;

public interface DoListener {
	public void toDo(Object obj);
}
