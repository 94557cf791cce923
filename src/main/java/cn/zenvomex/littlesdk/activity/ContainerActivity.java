package cn.zenvomex.littlesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.zenvomex.littlesdk.SDKLoader;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

/**
 * The one Activity of the SDK: shows the screen that the view builder makes for the intent's
 * FUNCTION_CODE and hands the activity's events to it.
 */
public class ContainerActivity extends Activity {

	/**
	 * This stays null for codes with no screen. Every handler checks it, because onDestroy still
	 * runs after finish().
	 */
	private IContainerView view = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An intent without extras gets an empty Bundle, so the builder never receives null.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		view = SDKLoader.instance().getViewBuilder().create(this, extras);
		// codes with no screen (4, 5 and unknown ones) close again
		if (view == null) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (view != null) {
			view.onResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// a view that answers false keeps the key from the activity, e.g. Back on the login screens
		if (view != null && !view.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Only true from the view keeps the activity open; otherwise super closes it.
		if (view != null && view.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (view != null) {
			view.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		if (view != null) {
			// The view is torn down before the activity's own onDestroy.
			view.onDestory();
		}
		super.onDestroy();
	}
}
