/*
 * Checks the splash screen's timing and its first-launch effect under Robolectric's paused main
 * looper. Nothing starts at 1400 ms, but by 1500 ms the main screen has started and the splash is
 * finishing. A touch does both at once. Only the first of two launches broadcasts an
 * install-shortcut intent named after the app that reopens the splash.
 */
package cn.uo86.gpsvweixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXSplashActivityTest {

    @Before
    public void setUp() {
        Phone.prepare();
    }

    @Test
    public void opensMainScreenAfterSplashTime() {
        WXSplashActivity splash = Robolectric.buildActivity(WXSplashActivity.class).setup().get();
        // Splitting the wait into 1400 ms and then 100 ms pins the splash delay to after 1400 and
        // no later than 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertEquals(GpsMockActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void touchOpensMainScreenAtOnce() {
        WXSplashActivity splash = Robolectric.buildActivity(WXSplashActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN event is enough to leave the splash at once.
        splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(splash.isFinishing());
        assertEquals(GpsMockActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchOnlyInstallsShortcut() {
        // Both launches run in one application, so the single broadcast shows the first launch is
        // remembered by the second.
        Robolectric.buildActivity(WXSplashActivity.class).setup();
        Robolectric.buildActivity(WXSplashActivity.class).setup();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent shortcut = sent.get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(WXSplashActivity.class.getName(), target.getComponent().getClassName());
    }
}
