/*
 * Declares a single callback, restartLoad, which asks an implementer to load again.
 */
package com.zendabex.view;

public interface ConnectionListener {

	public void restartLoad();
	
}
