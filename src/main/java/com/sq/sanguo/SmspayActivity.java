/*
 * Shows a fixed list of five charge options and, when one row's charge button is tapped, gets an
 * order serial from an HTTP service and hands it to the payment SDK. The tap stores the chosen
 * option in mItem, shows a progress overlay and starts GetTradeThread, which calls getOrderSN off
 * the UI thread. The serial, or "" on any failure, is posted to PayHandler, which calls startPay
 * on the main thread. startPay hides the overlay and starts the SDK payment for mItem. While the
 * overlay is visible, the Back key is swallowed.
 */
package com.sq.sanguo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.sdk.pay.GfanPay;
import com.galnovio.sdk.pay.GfanPayCallback;
import com.galnovio.sdk.pay.model.Order;
import com.galnovio.sdk.uc.User;
import com.sq.jni.jni;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SmspayActivity extends Activity {
    private RelativeLayout mProgressView;
    /**
     * Filled by create_item; the adapter reads its length and entries, so it must be set before
     * the list queries the adapter.
     */
    private chargeitems[] items = null;
    /**
     * Option from the most recent tap; startPay reads it when the serial arrives, so a later tap
     * before that replaces it.
     */
    private chargeitems mItem = null;
    
    private static final int HANDLER_GET_TRADE = 0;
    private PayHandler mHandler;
    
    /**
     * Keeps the blocking HTTP request in getOrderSN off the UI thread and posts its result, empty
     * or not, to mHandler.
     */
    private class GetTradeThread extends Thread {
        @Override
        public void run() {
            super.run();
            String sn = getOrderSN();
            mHandler.sendMessage(mHandler.obtainMessage(HANDLER_GET_TRADE, sn));
        }
    }

    /**
     * money is both the amount given to the Order and the number at the front of its description;
     * product is the row label.
     */
    protected static class chargeitems {
        int money;
        String product;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smspay);
        // Runs before setup_views so that items exists when the adapter is attached.
        create_item();
        setup_views();
        // Starts with the overlay hidden; onKeyUp checks its visibility to decide whether Back is
        // swallowed.
        showProgress(false);
        // PayHandler is built on the main thread, so it uses that thread's Looper and startPay
        // runs there. Taps can only arrive after onCreate returns, so mHandler is set by the time
        // GetTradeThread uses it.
        mHandler = new PayHandler(this);
    }

    protected void create_item() {
        items = new chargeitems[5];
        items[0] = new chargeitems();
        items[0].money = 10;
        items[0].product = "10(金币)-1(机锋券)";
        items[1] = new chargeitems();
        items[1].money = 100;
        items[1].product = "100(金币)-10(机锋券)";
        items[2] = new chargeitems();
        items[2].money = 500;
        items[2].product = "500(金币)-50(机锋券)";
        items[3] = new chargeitems();
        items[3].money = 1000;
        items[3].product = "1000(金币)-100(机锋券)";
        items[4] = new chargeitems();
        items[4].money = 2000;
        items[4].product = "2000(金币)-200(机锋券)";
    }

    protected void setup_views() {
        ListView list = (ListView) findViewById(R.id.sms_payItem_list);
        list.setAdapter(new Adapter());
        
        mProgressView = (RelativeLayout) findViewById(R.id.pay_progress);
        
        View s = findViewById(R.id.backBtn);
        s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected class Adapter extends BaseAdapter {

        /**
         * No row is selectable; only the charge button inside each row reacts to taps.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            // Recycled rows are reused, and the label, tag and listener are reset on every bind,
            // so a recycled row always points at its current option.
            if (v == null) {
                LayoutInflater infla = LayoutInflater
                        .from(SmspayActivity.this);
                v = infla.inflate(R.layout.item_row, null);
            }
            TextView name = (TextView) v.findViewById(R.id.sms_payItem_label);
            Button charge = (Button) v.findViewById(R.id.sms_charge);
            name.setText(items[pos].product);
            // The option travels on the button's tag, so the shared listener code reads it back
            // from the clicked view.
            charge.setTag(items[pos]);
            charge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItem = (chargeitems) v.getTag();
                    showProgress(true);
                    new GetTradeThread().start();
                }
            });
            return v;
        }
    }
    
    protected void startPay(String orderSn) {
        // The overlay is hidden before the empty check, so a failed request still clears it. An
        // empty serial means a non-200 reply, an exception, or no ordersn text.
        showProgress(false);
        if (orderSn.length() == 0)
            return; // no trade was made
        GfanPay pay = GfanPay.getInstance(this);
        // Example: for money 100 the description is "100" followed by the exchange-description
        // string, and the Order amount is 100.
        String description = mItem.money + getString(R.string.GFan_exchange_YYBi_desp);
        Order gOrder = new Order(getString(R.string.GFan_exchange_YYBi_name), description, mItem.money, orderSn);
        pay.pay(gOrder, new GfanPayCallback() {
            @Override
            public void onSuccess(User user, Order order) {
                Toast.makeText(SmspayActivity.this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(User user) {
                // A payment error shows nothing and leaves the list as it was.
                return;
            }
        });
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only while the order request is pending, as shown by the overlay.
            if (findViewById(R.id.pay_progress).getVisibility() == View.VISIBLE)
                result = true;
        }
        if (result)
            return true;
        return super.onKeyUp(keyCode, event);
    }
    
    protected void showProgress(boolean bShow) {
        if (mProgressView != null)
            mProgressView.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * Builds a GET query from fixed parameters plus the server and user ids from jni. Any non-200
     * status or caught exception leaves sn as "".
     */
    private static String getOrderSN() {
        String sn = "";
        String url = "http://plat.example/api/payment/create_trade.php?appid=YOUR_APP_ID&appkey=YOUR_APP_KEY&xml=1";
        url += "&pid=com.softjoy.net.common&num=1";
        url += "&sid=" + jni.getServerID();
        url += "&uid=" + jni.getUserID();
        url += "&paytype=GFAN";
        
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                String xData = EntityUtils.toString(response.getEntity());
                // skip anything in front of the XML document
                int idx = xData.indexOf('<');
                // Example: a body of "ok<?xml ...?><r>..." is cut to start at "<?xml", so the
                // parser sees a document from its first character.
                if (idx >= 0)
                    xData = xData.substring(idx);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(xData));
                int eventType = parser.getEventType();
                // Set by an ordersn start tag so that the next TEXT event is taken as the serial.
                // For <ordersn>A1</ordersn>, START_TAG sets it and TEXT stores "A1". If several
                // ordersn elements appear, the last one wins.
                boolean txt = false;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT: break;
                        case XmlPullParser.START_TAG: 
                            if (parser.getName().equals("ordersn"))
                                txt = true;
                            break;
                        case XmlPullParser.END_TAG: break;
                        case XmlPullParser.TEXT:
                            if (txt) {
                                sn = parser.getText();
                                txt = false;
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return sn;
    }
    
    static class PayHandler extends Handler {
        /**
         * Weak reference, so a message still queued does not keep a finished activity alive.
         */
        WeakReference<SmspayActivity> mActivity;
        PayHandler(SmspayActivity act ) {
            mActivity = new WeakReference<SmspayActivity>(act);
        }
        @Override
        public void handleMessage(Message msg) {
            SmspayActivity act = mActivity.get();
            switch (msg.what) {
                case HANDLER_GET_TRADE:
                    act.startPay((String)msg.obj);
                    break;
            }
        }
    }
}
