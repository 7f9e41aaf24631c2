/*
 * Stand-in for the Cocos2d-x helper. With no GL thread (there is no renderer), what is queued for
 * it runs at once on the calling thread.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	public static void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
