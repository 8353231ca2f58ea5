/*
 * Follows the launch path as a phone would. It resolves the package's launch activity and runs it,
 * then lets 1.5 s of main-looper time pass so the splash starts its successor. It then builds that
 * activity from the started intent. It prints the screen's own views, the options menu titles and
 * any alert dialog that is showing, so it reports rather than asserts.
 */
package cn.uo86.gpsvweixin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.MapView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a phone would, with Robolectric as its Android:
 * mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Phone.prepare();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        System.out.println("启动: " + splash.getClass().getSimpleName());
        // 1500 ms matches the splash tests, where the main screen has started by that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        System.out.println("屏幕: " + main.getClass().getSimpleName());
        show(main.getWindow().getDecorView(), main, "  ");
        Menu menu = shadowOf(main).getOptionsMenu();
        // The menu can be null when the screen has no options menu, so the loop checks it before
        // reading its size.
        for (int i = 0; menu != null && i < menu.size(); i++) {
            System.out.println("  菜单: " + menu.getItem(i).getTitle());
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("对话框: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }

    private static void show(View view, Activity activity, String indent) {
        // Only views with app resource ids are printed: getId() > 0 skips NO_ID, and a top byte of
        // 0x7f marks the app's own package. The children are still visited either way.
        if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            String line = indent + view.getClass().getSimpleName() + " "
                    + activity.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                line += " \"" + ((TextView) view).getText() + "\" (" + ((TextView) view).getHint() + ")";
            }
            if (view instanceof MapView) {
                MapView map = (MapView) view;
                // Dividing an E6 value by 1e6 gives degrees as a double, so 39915000 becomes
                // 39.915.
                line += " 中心 " + map.getMapCenter().getLatitudeE6() / 1e6 + ","
                        + map.getMapCenter().getLongitudeE6() / 1e6 + ", 图层 " + map.getOverlays().size();
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the listing is flat rather than nested.
                show(((ViewGroup) view).getChildAt(i), activity, indent);
            }
        }
    }
}
