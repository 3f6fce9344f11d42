/*
 * Runs a coin exchange screen: it gets an order, pays it through the payment SDK, then reports the
 * result to native code. Outside code calls sendGfanCodeBack, which posts a code and text to the
 * handler built in onCreate. An order code opens payment, and its success feeds onActivityResult,
 * which calls jni.gfanPayMessage. The screen then waits for a later pay-success or error code. The
 * handler field is static, so the instance whose onCreate ran last receives every message.
 */
package com.sq.sanguo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovio.sdk.pay.GfanPay;
import com.galnovio.sdk.pay.GfanPayCallback;
import com.galnovio.sdk.pay.model.Order;
import com.galnovio.sdk.uc.User;
import com.sq.jni.jni;

public class ExchangeActivity extends Activity {
	
	private static final int HANDLER_GFAN_ORDER_SUCCESS = 1;
	private static final int HANDLER_GFAN_PAY_SUCCESS = 2;
	
	private static Handler handler;
	
	private String mSerialNum;
	private TextView mTipTitle;
	private LinearLayout mProgressBar;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.pay);
        mTipTitle = (TextView) findViewById(R.id.title);
        mProgressBar = (LinearLayout) findViewById(R.id.loading_app);
        
        handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg){ 
        		// Every code, known or not, first hides the progress bar that onActivityResult
        		// made visible.
        		mProgressBar.setVisibility(View.INVISIBLE);
        		switch(msg.what){
        		case HANDLER_GFAN_ORDER_SUCCESS: {
        			String order = msg.obj.toString();
        			TurnToPaymentsActivity(getString(R.string.GFan_exchange_YYBi_name), 
        					getString(R.string.GFan_exchange_YYBi_desp), mCoin, order);
        		}
        			break;
        		case HANDLER_GFAN_PAY_SUCCESS: {
        			mTipTitle.setText(String.format(getString(R.string.GFan_exchange_pay_success), mSerialNum));
        		}
        			break;
        		default: { 
        			mTipTitle.setText(String.format(getString(R.string.GFan_exchange_error_tip), mSerialNum));
        		}
        			break;
        		}
        	}	
        };
	}
	
	/**
	 * Can be called from any thread; the message is handled on the thread that created handler.
	 * handler is set only in onCreate, so this must run after an instance has been created. For
	 * code 1, strMsg must be the order id.
	 */
	public static void sendGfanCodeBack(int nCode, String strMsg) {
		Message msg = new Message();
		msg.what = nCode;  
		msg.obj = strMsg;
		handler.sendMessage(msg);
	}
	
	private int mCoin = 0;
	protected void TurnToPaymentsActivity(String point, String s, int num, final String OrderId) {
		Order order = new Order(point, s, num, OrderId);
		GfanPay.getInstance(getApplicationContext()).pay(order, new GfanPayCallback() {
			@Override
			public void onSuccess(User u, Order o) {
				// paid: goes on as a payment result does; the order's number is its serial number
				Intent data = new Intent();
				data.putExtra("orderId", OrderId);
				data.putExtra("number", OrderId);
				// Goes through the result path directly with request code 0, so paying ends in the
				// same steps as a returned activity result.
				onActivityResult(0, Activity.RESULT_OK, data);
			}

			@Override
			public void onError(User u) {
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        if (requestCode == 0 ) {
	        if (Activity.RESULT_OK == resultCode) {
	        	String orderid = data.getStringExtra("orderId");
	        	mSerialNum = data.getStringExtra("number");
	        	mProgressBar.setVisibility(View.VISIBLE);
	        	mTipTitle.setText(R.string.GFan_exchanging);
	        	mTipTitle.setVisibility(View.VISIBLE);
	        	// The exchange now waits for a later code from sendGfanCodeBack, which shows the
	        	// pay-success or error tip filled with mSerialNum.
	        	jni.gfanPayMessage(orderid, mCoin, mSerialNum);
	        }  
        }
	}
}
