/* Stand-in for the cocos2d-x engine's activity: Init() sets a plain game view where the engine sets its GL view. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class Cocos2dxActivity extends Activity {
	public void Init() {
		View view = new View(this);
		view.setBackgroundColor(Color.DKGRAY);
		setContentView(view);
		Log.i("cocos2dx", "Init: game view");
	}
}
