/*
 * Renderer that drives the native game loop. The first surface size creates the native side and
 * every size change is reported to it. Each frame calls native render, then either finishes the
 * activity or sleeps when the frame ran shorter than one thirtieth of a second.
 */
package com.sq.render;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.sq.jni.jni;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRender implements GLSurfaceView.Renderer {
	private long m_nTimeLast = 0;
	
	/**
	 * 1,000,000,000 / 30 gives 33,333,333 ns per frame; the constant it reads is a compile-time
	 * constant, so the earlier position still sees its real value.
	 */
	private static long animationInterval = GLRender.NANOSECONDSPERSECOND / 30;
	private static final long NANOSECONDSPERSECOND = 1000000000L;
	private static final long NANOSECONDSPERMILLISECOND = 1000000L;
	boolean m_bSurfaceCreate = false;
	private Activity mActivity ;
	
	public GLRender(Activity activity) {
		mActivity = activity;
	}
	
	public void setActivity(Activity activity) {
		mActivity = activity;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		final long nNow = System.nanoTime();
		final long nInterval = nNow - m_nTimeLast;
		
		int nExit = jni.nativeOnRender();
		int nStatus = jni.nativeGetStatus();    
		if(nStatus != 0 || nExit != 0)
		{
			mActivity.finish();
		}else
		{
			if(nInterval < animationInterval)
			{
				try {
					// Sleeps for twice the remaining time: 20 ms elapsed leaves 13,333,333 ns,
					// which times 2 and divided by 1,000,000 gives 26 ms.
					Thread.sleep((animationInterval - nInterval)*2 / NANOSECONDSPERMILLISECOND);
                } catch(Exception e){}
			}
		}
		
		m_nTimeLast = nNow;
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.e("GLRender", "onSurfaceChanged");
		// Dimensions are swapped so width is never below height, e.g. 480x800 is passed on as
		// 800x480.
		if(width < height)
		{
			int n = width;
			width = height;
			height = n;
		}

		// nativeOnCreate runs once per renderer; later changes only resize.
		if (!m_bSurfaceCreate)
		{
			jni.nativeOnCreate(width,height);
			m_bSurfaceCreate = true;
		}
		jni.nativeOnSize(width,height);

		// Resetting the clock keeps time spent on setup from counting toward the next frame
		// interval.
		m_nTimeLast = System.nanoTime();
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.e("GLRender", "onSurfaceCreated");
	}
	
	
}
