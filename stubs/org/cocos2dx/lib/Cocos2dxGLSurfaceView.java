/*
 * Stand-in for the Cocos2d-x game view: a GLSurfaceView with no renderer, since the native game
 * that would draw into it is not here.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
