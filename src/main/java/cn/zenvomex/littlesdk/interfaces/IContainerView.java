package cn.zenvomex.littlesdk.interfaces;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * A screen shown by ContainerActivity; the activity hands its events to it.
 */
public interface IContainerView {
	/**
	 * Returns true to let the activity handle the key as usual, false to swallow it.
	 */
	boolean onKeyDown(int keyCode, KeyEvent event);

	void onResume();

	/**
	 * This receives every onActivityResult of ContainerActivity.
	 */
	void onResult(int requestCode, int resultCode, Intent data);

	/**
	 * Returns true when the view has handled Back, so the activity stays open.
	 */
	boolean onBackPressed();

	/**
	 * ContainerActivity calls this before its own onDestroy.
	 */
	void onDestory();
}
