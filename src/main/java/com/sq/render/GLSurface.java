/*
 * GLSurfaceView that owns a GLRender and moves input, lifecycle and GFan account events onto the
 * render thread. Most handlers copy what they need into final locals on the calling thread and
 * wrap the native call in a queueEvent runnable, so those jni calls run on the same thread as
 * GLRender's rendering calls. The back key is the exception: it is sent straight from the UI
 * thread. The activity reaches the renderer only through setActivity, which must run after
 * construction and before the renderer needs to finish or a GFan request needs a context.
 */
package com.sq.render;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.NetUtils.HTTPThread;
import com.sq.jni.jni;
import com.sq.sanguo.GFanLoginRequest;
import com.sq.sanguo.GFanRegisterRequest;

public class GLSurface extends GLSurfaceView {
	private GLRender mRender;
	private Activity mActivity;
	
	public GLSurface(Context context) {
		super(context);
		init();
	}
	
	public GLSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setActivity(Activity activity) {
		mActivity = activity;
		// Also updates the renderer, which was built with a null activity in init.
		mRender.setActivity(mActivity);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.e("GLSurface", "onSizeChanged");
	}
	
	private void init() {
		setFocusableInTouchMode(true);
		
		// mActivity is still null when init runs from a constructor; setActivity replaces it
		// later.
		mRender = new GLRender(mActivity);
		setRenderer(mRender);
	}
	
	@Override
	public void onPause() {
		// The native pause is queued before super.onPause pauses the render thread.
		queueEvent(new Runnable(){
			@Override
			public void run() {
				jni.nativeOnPause();
			}});
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Queued only after super.onResume has restarted the render thread.
		queueEvent(new Runnable(){
			@Override
			public void run() {
				jni.nativeOnResume();
			}});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// Sent directly on the UI thread rather than queued; -1 is the code the native
            	// side receives for back.
            	jni.nativeOnKeyDown(-1);
            	ret = true;
            	break;
            default:
            	ret = super.onKeyDown(keyCode, event);
            	break;
		}
		return ret;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// Consuming the back release as well keeps the framework from acting on back,
            	// since the press was already handed to native code.
            	return true;
            default:
            	break;
		}
		
		return super.onKeyUp(keyCode, event);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		final int pointerNumber = event.getPointerCount();
		// Ids and coordinates are copied into arrays now because the runnables run later on the
		// render thread, after this MotionEvent has been handed back to the framework.
		final int ids[] = new int[pointerNumber];
		final float xs[] = new float[pointerNumber];
		final float ys[] = new float[pointerNumber];
		
		for(int i=0; i<pointerNumber; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		
		// Masking drops the pointer index bits so the secondary-pointer actions match their case
		// labels.
		switch(event.getAction() & MotionEvent.ACTION_MASK
                ) {
            case MotionEvent.ACTION_DOWN:
            	// For ACTION_DOWN the only pointer is at index 0.
            	final int idDown = event.getPointerId(0);
            	final float xDown = xs[0];
            	final float yDown = ys[0];
            	queueEvent(new Runnable(){
    					@Override
    					public void run() {
    						jni.nativeTouchesBegin(idDown, xDown, yDown);
    					}});
            	break;

            case MotionEvent.ACTION_MOVE:
            	queueEvent(new Runnable(){
					@Override
					public void run() {
						jni.nativeTouchesMove(ids, xs, ys);
					}});
            	break;

            case MotionEvent.ACTION_UP:
            	final int idUp = event.getPointerId(0);
            	final float xUp = xs[0];
            	final float yUp = ys[0];
                queueEvent(new Runnable(){
					@Override
					public void run() {
						jni.nativeTouchesEnd(idUp, xUp, yUp);
					}});
            	break;
            	
            case MotionEvent.ACTION_POINTER_DOWN:
            	// The upper bits of the action hold the changing pointer's index, e.g. action
            	// 0x0105 is POINTER_DOWN for index 1, so that pointer is reported rather than
            	// index 0.
            	final int indexPointerDown = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            	final int id = event.getPointerId(indexPointerDown);
            	final float x = event.getX(indexPointerDown);
            	final float y = event.getY(indexPointerDown);
				queueEvent(new Runnable() {
						@Override
						public void run() {
							jni.nativeTouchesBegin(id, x, y);
						}});
            	break;
            	
            case MotionEvent.ACTION_POINTER_UP:
            	final int indexPointerUp = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            	final int idPointerUp = event.getPointerId(indexPointerUp);
            	final float xPointerUp = event.getX(indexPointerUp);
            	final float yPointerUp = event.getY(indexPointerUp);
				queueEvent(new Runnable() {
						@Override
						public void run() {
							// Reported through nativeTouchesEnd like a primary release, so native
							// code tells pointers apart only by id.
							jni.nativeTouchesEnd(idPointerUp, xPointerUp, yPointerUp);
						}});
            	break;
            	
            case MotionEvent.ACTION_CANCEL:
            	queueEvent(new Runnable(){
    					@Override
    					public void run() {
    						// Cancel passes every pointer still in the event, in the same form as
    						// a move.
    						jni.nativeTouchesCancel(ids, xs, ys);
    					}});
            	break;

            default:
            	break;
        }
		// Returning true claims the whole gesture so that later move and up events keep arriving.
		return true;
	}
	
	public void gfanLogin(final String strUin, final String strName, final String strPass) {
		queueEvent(new Runnable(){
				@Override
				public void run() {
					// The login result is handed to native code on the render thread.
					jni.nativeGfanLogin(strUin, strName, strPass);
				}});	
	}
	
	public void gfanRegisterBack() {
		queueEvent(new Runnable(){
				@Override
				public void run() {
					jni.nativeGfanRegisterBack();
				}});	
	}
	
	public void gfanRegisterError(final String strError) {
		queueEvent(new Runnable(){
				@Override
				public void run() {
					jni.registerError(strError);
				}});	
	}
	
	public void gfanLoginError(final String strError) {
		queueEvent(new Runnable(){
				@Override
				public void run() {
					jni.loginError(strError);
				}});	
	}
	
	/**
	 * The request is started from the render thread and is built with mActivity, so setActivity
	 * must already have run.
	 */
	public void gfanStartRegister(final HTTPThread pThread, final String strEmail, final String strName, final String strPass) {
		queueEvent(new Runnable(){
			@Override
			public void run() {
				pThread.doStart(new GFanRegisterRequest(mActivity, strEmail, strName, strPass));
			}});	
	}
	
	/**
	 * Like gfanStartRegister, this builds the request on the render thread with mActivity and
	 * starts it on the given HTTPThread.
	 */
	public void gfanStartLogin(final HTTPThread pThread, final String strName, final String strPass) {
		queueEvent(new Runnable(){
			@Override
			public void run() {
				pThread.doStart(new GFanLoginRequest(mActivity, strName, strPass));
			}});	
	}
	
	public void gfanPayMsgBack(final String OrderId, final int Coin, final String SerialNum) {
		queueEvent(new Runnable(){
			@Override
			public void run() {
				// Passes the order id, the coin amount and the serial number to native code in
				// that order.
				jni.gfanPayMessage(OrderId, Coin, SerialNum);
			}});	
	}
	
}
