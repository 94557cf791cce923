/*
 * Declares an empty public class in the plugin package.
 */
package org.cocos2dx.plugin;

public class NativeInvoker {
}
