/*
 * Declares the static native entry points the Java side uses to drive the game library: lifecycle,
 * rendering, input, proxy and run path, and GFan account and payment results. GLSurface calls most
 * of them inside queueEvent runnables on the render thread, and GLRender calls its own directly
 * from its renderer callbacks.
 */
package com.sq.jni;

public class jni {
	public static native int nativeOnCreate(int w,int h);
	public static native int nativeOnRender();
	public static native int nativeOnPause();
	public static native int nativeOnDestroy();
	public static native int nativeOnSize(int w,int h);
	public static native int nativeOnResume();
	/**
	 * GLRender finishes the activity when this or nativeOnRender returns non-zero.
	 */
	public static native int nativeGetStatus();
	public static native int nativeOnExit();
	/**
	 * GLSurface sends -1 here for the back key.
	 */
	public static native int nativeOnKeyDown(int key);
	public static native int nativeOnKeyUp(int key);
	public static native int nativeTouchesBegin(int id, float x, float y);
	/**
	 * The arrays are parallel: index i holds one pointer's id, x and y.
	 */
	public static native int nativeTouchesMove(int[] id, float[] x, float []y);
	public static native int nativeTouchesEnd(int id, float x, float y);
	public static native int nativeTouchesCancel(int[] id, float []x, float []y);
	public static native int nativeSetRunPath(String path);
	public static native int nativeSetProxy(String host,int nport);
	public static native int gfanOrder(int nResult);
	public static native int nativeGfanLogin(String Uin, String Name,String Pass);
	public static native int getServerID();
	public static native int getUserID();
	public static native String gfanRegisterAccount(String Name, String Pass,String Email);
	public static native int nativeGfanRegisterBack();
	public static native String gfanLoginAccount(String Name, String Pass);
	public static native int loginError(String Error);
	public static native int registerError(String Error);
	public static native int nativeSetPlatform(int platform);
	public static native int gfanPayMessage(String OrderID, int OrderAmount, String ServiceCode);
}
