/*
 * Robolectric tests that drive GpsMockActivity through its options menu by item title. They check
 * the shared static position list, the mock.config file on the emulated SD card, the map overlays,
 * started and stopped services, dialogs and toasts. setUp prepares the phone, clears the static
 * list and deletes the config file because the list and file survive between tests in one JVM, and
 * onCreate reads the file only when the list is empty.
 */
package cn.uo86.gpsvweixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import cn.uo86.gpsvweixin.services.EmulatorGpsService;

import com.baidu.mapapi.GeoPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GpsMockActivityTest {

    private Application app;
    private File config;

    @Before
    public void setUp() {
        Phone.prepare();
        app = RuntimeEnvironment.getApplication();
        EmulatorGpsService.geos.clear();
        config = new File(Environment.getExternalStorageDirectory(), "mock.config");
        config.delete();
    }

    /**
     * setup() runs create, start and resume, so uiIsTop is true and the options menu is built
     * before any item is selected.
     */
    private GpsMockActivity open() {
        return Robolectric.buildActivity(GpsMockActivity.class).setup().get();
    }

    /**
     * Finds the menu item whose title matches and calls onOptionsItemSelected on it directly;
     * throws if no title matches.
     */
    private void select(GpsMockActivity activity, String title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(title)) {
                activity.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void addedPositionsAreMarkedSavedAndReloaded() throws Exception {
        GpsMockActivity activity = open();
        // animateTo moves the center at once here, so the following add picks up exactly this
        // point.
        GpsMockActivity.mMapView.getController().animateTo(new GeoPoint(31317861, 120661469));
        select(activity, "添加位置");
        GpsMockActivity.mMapView.getController().animateTo(new GeoPoint(39915000, 116404000));
        select(activity, "添加位置");

        assertEquals(2, EmulatorGpsService.geos.size());
        // Each point is saved as latitude::longitude in degrees, so 39915000 in millionths becomes
        // 39.915 with no trailing zeros.
        assertEquals(Arrays.asList("31.317861::120.661469", "39.915::116.404"),
                Files.readAllLines(config.toPath()));
        // The counter sits in an array so the anonymous Canvas can change it; it counts drawBitmap
        // calls in one draw, and the assert expects one per added position.
        final int[] markers = {0};
        GpsMockActivity.mMapView.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                markers[0]++;
            }
        });
        assertEquals(2, markers[0]);

        // Emptying the list before reopening forces onCreate to reload from the file; three
        // overlays are the center overlay plus two markers.
        EmulatorGpsService.geos.clear();
        open();
        assertEquals(2, EmulatorGpsService.geos.size());
        assertEquals(39915000, EmulatorGpsService.geos.get(1).getLatitudeE6());
        assertEquals(3, GpsMockActivity.mMapView.getOverlays().size());
    }

    @Test
    public void clearRemovesPositionsMarkersAndFile() {
        GpsMockActivity activity = open();
        select(activity, "添加位置");
        assertTrue(config.exists());
        select(activity, "清除位置");
        assertFalse(config.exists());
        assertEquals(0, EmulatorGpsService.geos.size());
        assertEquals(1, GpsMockActivity.mMapView.getOverlays().size());
    }

    @Test
    public void startIsRefusedWithoutValidLicence() throws Exception {
        GpsMockActivity activity = open();
        select(activity, "开始模拟");
        assertNull(shadowOf(app).getNextStartedService());

        FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "sq.dat"));
        out.write(M.encrypt("not the key"));
        out.close();
        select(activity, "开始模拟");
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("未授权,不能开始模拟", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startMockReadsIntervalAndStopEndsService() {
        GpsMockActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_interval)).setText("12");
        activity.startMock();
        assertEquals(12, GpsMockActivity.wait_time);
        assertEquals(EmulatorGpsService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        ((EditText) activity.findViewById(R.id.et_interval)).setText("");
        activity.startMock();
        assertEquals(0, GpsMockActivity.wait_time);

        // A notification is posted first so that the stop branch has one to remove.
        Utils.sendMsgToNotification(activity, "当前地址为:1.0,2.0", true);
        select(activity, "停止模拟");
        assertEquals(EmulatorGpsService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void backAsksUntilExitTipIsTurnedOff() {
        GpsMockActivity activity = open();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出确认", shadowOf(dialog).getTitle());
        assertFalse(activity.isFinishing());

        // After this click on the dialog's own view, the test expects the next back press to
        // finish the screen.
        shadowOf(dialog).getView().performClick();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuRatesAndShares() {
        GpsMockActivity activity = open();
        select(activity, "评分");
        assertEquals("market://details?id=cn.uo86.gpsvweixin",
                shadowOf(activity).getNextStartedActivity().getDataString());
        select(activity, "分享");
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=cn.uo86.gpsvweixin"));
    }

    @Test
    public void ratingPromptShowsUntilRated() {
        open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请给软件评分", shadowOf(dialog).getTitle());
        // The negative button leads to the market page; idling the main looper runs whatever the
        // click posted.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=cn.uo86.gpsvweixin",
                shadowOf(app).getNextStartedActivity().getDataString());

        // Once the app is rated, reopening must not show any further dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        open();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
