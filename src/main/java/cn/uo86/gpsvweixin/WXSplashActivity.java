/*
 * Full-screen splash that opens GpsMockActivity after a delay or on the first touch, whichever
 * comes first. onResume posts a delayed message to the handler and onPause removes it, so leaving
 * the screen cancels the pending switch. onCreate also requests the launcher shortcut once,
 * guarded by the ISFIRST flag.
 */
package cn.uo86.gpsvweixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public class WXSplashActivity extends Activity {

    private static final String TAG = "WXSplashActivity";
    private static final boolean DEBUG = true;
    private static final int MSG_ID_STARTMAIN = 1;
    private static final int DELAYMILLIS = 1500;
    
    /**
     * Only MSG_ID_STARTMAIN triggers the switch; other messages pass through to the default
     * handling.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ID_STARTMAIN) {
                closeSplash();
            }
            super.handleMessage(msg);
        }
    };
    
    @Override
    protected void onCreate(Bundle bundle) {
        if (DEBUG) {
            Log.d(TAG, "onCreate() " + bundle);
        }
        super.onCreate(bundle);
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        
        boolean isFirst = Utils.readXmlBooleanByKey(Utils.ISFIRST, this);
        if(!isFirst) {
            Utils.createShortCut(this);//创建快捷方式
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                try {
                    // A touch during the delay closes the splash at once. Finishing leads to
                    // onPause, which removes the still-pending message.
                    closeSplash();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
                break;
        }
        return super.onTouchEvent(event);
    }


    private void closeSplash() {
        // Finishing here keeps the splash out of the back stack, so pressing Back on the next
        // screen does not return to it.
        finish();
        Intent intent = new Intent(this , GpsMockActivity.class);
        startActivity(intent);
    }

    protected void onPause() {
        handler.removeMessages(MSG_ID_STARTMAIN);
        super.onPause();
    }

    protected void onResume() {
        // The 1500 ms delay starts again from zero on each resume.
        handler.sendEmptyMessageDelayed(MSG_ID_STARTMAIN, DELAYMILLIS);
        super.onResume();
    }
    
}
