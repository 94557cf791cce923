package cn.zenvomex.littlesdk.interfaces;

import android.os.Bundle;

import cn.zenvomex.littlesdk.activity.ContainerActivity;

/**
 * This is called once in each ContainerActivity.onCreate, always with a non-null bundle.
 */
public interface IViewBuilder {
	/**
	 * Builds the screen for the bundle's FUNCTION_CODE, or null when the code has no screen.
	 */
	IContainerView create(ContainerActivity activity, Bundle bundle);
}
