/*
 * Stand-in for the Cocos2d-x engine's activity (the engine and its native renderer are not here).
 * It only shows the game's GL view, made by the subclass' onCreateView(), as the content view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	public abstract Cocos2dxGLSurfaceView onCreateView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}
}
