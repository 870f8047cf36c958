package cn.calbefen.middleware;

import android.content.Intent;

/**
 * The activity's lifecycle calls, which the host activity forwards to the platform.
 */
public interface ActivityListener {
	void onResume();

	void onPause();

	void onRestart();

	void onBackPressed();

	void onNewIntent(Intent intent);

	void onStop();

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
