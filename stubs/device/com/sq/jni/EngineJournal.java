/*
 * Part of the engine stand-in (stubs/engine/cocos2d.c): reads the journal in which it notes each
 * call that reached it, so that the tests and the launcher see what the game handed the engine.
 */
package com.sq.jni;

public class EngineJournal {
	static {
		// as gfanLoginActivity does; loading again in the same class loader does nothing
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("cocos2d");
	}

	/** The calls since the last take, one a line, as "name(arguments)"; the journal is then empty. */
	public static native String take();
}
