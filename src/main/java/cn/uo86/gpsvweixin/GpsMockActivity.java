/*
 * Lets the user choose mock positions on the map and start or stop the service that replays them.
 * onCreate fills the shared static list EmulatorGpsService.geos from mock.config on the SD card,
 * but only when the list is empty. It then draws one marker overlay per point above a center
 * overlay. The menu adds the map center, clears everything, or starts and stops the service. The
 * wait time, map view and instance are public statics that the service reads, and onResume and
 * onPause set EmulatorGpsService.uiIsTop so the service knows whether this screen is showing.
 */
package cn.uo86.gpsvweixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import cn.uo86.gpsvweixin.services.EmulatorGpsService;
import cn.uo86.gpsvweixin.wiget.CenterOverlay;
import cn.uo86.gpsvweixin.wiget.NextPositionOverlay;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

public class GpsMockActivity extends Activity {

    private static final String TAG = "GpsMockActivity";
    private static final boolean DEBUG = true;

    private static final int MENU_ADD   = Menu.FIRST;
    private static final int MENU_CLEAR = Menu.FIRST + 1;
    private static final int MENU_START = Menu.FIRST + 2;
    private static final int MENU_STOP  = Menu.FIRST + 3;
    private static final int MENU_MARK  = Menu.FIRST + 4;
    private static final int MENU_SHARE = Menu.FIRST + 5;

    /**
     * Read by EmulatorGpsService; startMock writes it just before startService, so the service
     * sees the value entered at start, and the service tests expect 0 to give a 30000 ms change
     * interval.
     */
    public static int wait_time = 0; //每个位置停留的秒数
    /**
     * Set in onCreate and cleared in onDestroy, so null means the screen is gone; the service
     * tests then expect a toast instead of map moves.
     */
    public static GpsMockActivity mInstance = null;
    public static MapView mMapView = null;

    private EditText etInterval;
    private CenterOverlay centerOverlay;

    @Override
    protected void onCreate(Bundle bundle) {
        if (DEBUG) {
            Log.d(TAG, "onCreate() " + bundle);
        }
        super.onCreate(bundle);
        setContentView(R.layout.main);
        mInstance = this;
        mMapView = (MapView) findViewById(R.id.bmapsView);
        etInterval = (EditText) findViewById(R.id.et_interval);

        centerOverlay = new CenterOverlay(this, R.drawable.center);
        mMapView.getOverlays().add(centerOverlay);
        // Loading only into an empty list keeps points already held in the static list across
        // activity re-creation, so they are neither duplicated nor replaced by the file.
        if (EmulatorGpsService.geos.size() == 0) {
            EmulatorGpsService.geos = Utils.loadConfig(getConfigPath());
        }
        for (GeoPoint point : EmulatorGpsService.geos) {
            mMapView.getOverlays().add(new NextPositionOverlay(this, R.drawable.icon_marka_m, point));
        }

        // The rating dialog appears on every create until the ISAPPMARK preference reads true.
        if (!Utils.readXmlBooleanByKey(Utils.ISAPPMARK, this)) {
            Utils.markDialog(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_ADD, 0, "添加位置");
        menu.add(0, MENU_CLEAR, 0, "清除位置");
        menu.add(0, MENU_START, 0, "开始模拟");
        menu.add(0, MENU_STOP, 0, "停止模拟");
        menu.add(0, MENU_MARK, 0, "评分");
        menu.add(0, MENU_SHARE, 0, "分享");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ADD: {
                // The current map center becomes the new point, and the whole list is saved after
                // each add, so the file always matches the list.
                GeoPoint point = mMapView.getMapCenter();
                EmulatorGpsService.geos.add(point);
                mMapView.getOverlays().add(new NextPositionOverlay(this, R.drawable.icon_marka_m, point));
                mMapView.invalidate();
                Utils.saveConfig(getConfigPath(), EmulatorGpsService.geos);
            }
                break;
            case MENU_CLEAR:
                EmulatorGpsService.geos.clear();
                // Clearing removes every overlay, the center overlay included, so it is added
                // back; the tests expect exactly one overlay after a clear.
                mMapView.getOverlays().clear();
                mMapView.getOverlays().add(centerOverlay);
                mMapView.invalidate();
                Utils.deleteConfig(getConfigPath());
                break;
            case MENU_START:
                // When Utils.im returns false, only a toast is shown and no service is started.
                if (Utils.im(this)) {
                    startMock();
                } else {
                    Toast.makeText(this, "未授权,不能开始模拟", Toast.LENGTH_LONG).show();
                }
                break;
            case MENU_STOP:
                stopService(new Intent(this, EmulatorGpsService.class));
                // The tests expect no notification to remain after this call.
                Utils.sendMsgToNotification(this, "", false);
                break;
            case MENU_MARK:
                Utils.openAppInMarket(getPackageName(), this);
                break;
            case MENU_SHARE:
                Utils.openAppShare(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 读取停留时间并启动模拟服务
     */
    public void startMock() {
        String interval = etInterval.getText().toString();
        // An empty field means no wait, so "" gives 0 and "12" gives 12.
        wait_time = interval.length() == 0 ? 0 : Integer.parseInt(interval);
        startService(new Intent(this, EmulatorGpsService.class));
    }

    @Override
    public void onBackPressed() {
        // The exit dialog is shown on each back press until the ISEXITTIP preference reads true;
        // only then does back close the screen.
        if (Utils.readXmlBooleanByKey(Utils.ISEXITTIP, this)) {
            super.onBackPressed();
        } else {
            Utils.exitDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EmulatorGpsService.uiIsTop = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so that the service stops moving the map as soon as the
        // screen starts to leave.
        EmulatorGpsService.uiIsTop = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    private String getConfigPath() {
        // The same path is used for load, save and delete, so all three act on one file.
        return Utils.getSDPath() + "/mock.config";
    }
}
