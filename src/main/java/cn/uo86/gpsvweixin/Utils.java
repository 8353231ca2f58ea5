/*
 * Shared helpers for the app: tagged debug logging, launcher shortcut creation, and the rating,
 * exit and share dialogs. It also keeps boolean and string flags in the default SharedPreferences,
 * checks the network, shows an ongoing status-bar notification, and reads and writes coordinate
 * lists as text files. The keys ISFIRST, ISAPPMARK and ISEXITTIP tie these together: the shortcut
 * and dialog code write them, and callers read them back through readXmlBooleanByKey. im derives
 * an expected byte array from a stored per-device string and compares it with the bytes of a file
 * that rsq reads from the external storage root.
 */
package cn.uo86.gpsvweixin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.baidu.mapapi.GeoPoint;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class Utils {
    private static final String TAG = "Utils";
    /**
     * DEBUG gates every log helper below; when it is false, none of them writes anything.
     */
    private static final boolean DEBUG = true;

    /**
     * A fixed id lets sendMsgToNotification replace the same notification when showing it and
     * remove that one when hiding.
     */
    private static final int NOTIFICATION_ID = 0x1444;
    public static final String ISFIRST = "isFirst";
    public static final String ISAPPMARK = "isAppMark";
    public static final String ISEXITTIP = "isExitTip";

    /**
     * Each log helper prefixes the message with the same fixed text, so entries under every tag
     * can be filtered together.
     */
    public static void logv(String tag, String log) {
        if (DEBUG) {
            Log.v(tag, "BookSearch: " + log);
        }
    }

    public static void logd(String tag, String log) {
        if (DEBUG) {
            Log.d(tag, "BookSearch: " + log);
        }
    }

    public static void logi(String tag, String log) {
        if (DEBUG) {
            Log.i(tag, "BookSearch: " + log);
        }
    }

    public static void logw(String tag, String log) {
        if (DEBUG) {
            Log.w(tag, "BookSearch: " + log);
        }
    }

    public static void loge(String tag, String log) {
        if (DEBUG) {
            Log.e(tag, "BookSearch: " + log);
        }
    }

    public static void loge(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(tag, "BookSearch: " + msg, tr);
        }
    }

    /**
     * 创建快捷方式
     */
    public static void createShortCut(final Activity activity) {
        // ISFIRST is stored before the broadcast is sent, so the splash screen stops requesting
        // the shortcut even if the launcher ignores the request.
        writeXmlBykey(ISFIRST, true, activity);
        // The shortcut reopens whatever activity class called this method, not a fixed screen.
        Intent targetIntent = new Intent(activity.getBaseContext(),
                activity.getClass());

        Intent shortcutIntent = new Intent();
        // 动作
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // 图标
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        activity.getBaseContext(), R.drawable.ic_launcher));
        // 名字
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                activity.getString(R.string.app_name));
        // 发送的目标
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
        // Installing the shortcut depends on the launcher handling this broadcast action, and no
        // result comes back to the caller.
        activity.sendBroadcast(shortcutIntent);
    }

    public static void markDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.app_name) + "是一款精准定位寻人软件,"
                + "只有为软件打分或评论才能免费使用哟!" + "\n谢谢您的支持!");

        builder.setTitle("请给软件评分");

        builder.setNegativeButton("五星支持", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ISAPPMARK is recorded as soon as the button is tapped, before the store page
                // opens and without knowing whether a rating is given.
                Utils.writeXmlBykey(ISAPPMARK, true, activity);
                openAppInMarket(activity.getPackageName(),
                        activity.getBaseContext());
            }
        });
        builder.create().show();
    }

    public static void exitDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("退出确认");

        // On every click the checkbox writes its current state to ISEXITTIP, so unchecking stores
        // false again. The stored value stays whichever dialog button is then pressed.
        CheckBox cb = new CheckBox(activity);
        cb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.writeXmlBykey(ISEXITTIP, ((CheckBox) v).isChecked(), activity);
            }
        });
        cb.setText("不再提示(点击菜单键亦可评分和分享)");
        cb.setTextColor(Color.WHITE);
        builder.setMessage("您确定要退出吗?" + "\n\n(如果您喜欢本应用,"
                + "给我们好评并分享给您好友吧^-^)\n");
        builder.setView(cb);

        /**
         * 退出
         */
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });

        /**
         * 五星支持
         */
        builder.setNeutralButton("五星支持", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openAppInMarket(activity.getPackageName(),
                        activity.getBaseContext());
            }
        });

        // Instead of finishing, this brings the home screen to the front and leaves the activity
        // running in the background.
        builder.setNegativeButton("后台运行",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        activity.startActivity(intent);
                    }
                });
        builder.show();
    }

    /**
     * open the app in market
     * @param packname
     * @param context
     */
    public static void openAppInMarket(String packname, Context context) {
        // Null or empty input returns silently. A failure to start the store activity, such as no
        // app handling the URI, is caught and printed rather than thrown.
        if (context == null || packname == null || packname.length() == 0) {
        	return;
        }
        String str = "market://details?id="
                + packname;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
            // NEW_TASK is set because callers pass a base context rather than an activity, and
            // starting an activity from such a context needs it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.v("WindowControl", "intent" + intent);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * share the app
     * @param activity
     */
    public static void openAppShare(final Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(
                Intent.EXTRA_TEXT,
                "我正在使用<" + activity.getString(R.string.app_name) + ">,"
                        + "推荐你也来体验一把,一起iPhone呀!" + "market://details?id="
                        + activity.getPackageName());
        // Wrapping the intent in a chooser makes the user pick the target app each time.
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }

    public static Boolean readXmlBooleanByKey(String key, final Activity activity) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(activity);

        // An absent key reads as false, so a flag that was never written behaves as off.
        Boolean isTrue = settings.getBoolean(key, false);

        return isTrue;
    }

    public static void writeXmlBykey(String key, Boolean value,
            final Activity activity) {

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(activity);
        SharedPreferences.Editor e = settings.edit();
        e.putBoolean(key, value);
        // commit writes synchronously and returns only after the write finishes.
        e.commit();
    }

    /**
     * Returns the stored string for the key, creating it on first use. The candidate is the device
     * id, or the current time in milliseconds when the id ends in "000", with its first four
     * characters dropped. For example, the candidate "abcdefgh" is stored as "efgh". The candidate
     * is computed on every call, but it is saved only when the key holds an empty string, so later
     * calls return the first stored value.
     */
    public static String readXmlStringByKey(String key, final Activity activity) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(activity);
        TelephonyManager tm = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        String Imei = tm.getDeviceId();
        String nowTime = Imei;
        if (Imei.endsWith("000")) {
            nowTime = System.currentTimeMillis() + "";
        }
        nowTime = nowTime.substring(4);

        String str = settings.getString(key, "");
        if (str.equals("")) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, nowTime);
            str = nowTime;
            editor.commit();
        }

        return str;
    }

    // 将字符串写到配置文件
    public static void writeXmlBykey(String key, String value,
            final Activity activity) {

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(activity);
        SharedPreferences.Editor e = settings.edit();
        e.putString(key, value);
        e.commit();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mConnMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi and mobile are checked separately. The result is true when at least one of them is
        // available and at least one is connected, and these need not be the same network.
        NetworkInfo mWifi = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = mConnMgr.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        // 没有移动网络的设备上 mMobile 为 null
        if (((mWifi != null && mWifi.isAvailable()) || (mMobile != null && mMobile.isAvailable()))
                && ((mWifi != null && mWifi.isConnected()) || (mMobile != null && mMobile.isConnected()))) {
            return true;
        }
        return false;
    }

    public static void sendMsgToNotification(Activity activity, String lastEventInfo,
            boolean isShow) {

        Context context = activity.getBaseContext();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Activity.NOTIFICATION_SERVICE);

        if (isShow) {
            // 更新通知栏
            Notification n = new Notification(R.drawable.ic_launcher, lastEventInfo,
                    System.currentTimeMillis());
            // ONGOING and NO_CLEAR keep the user from swiping or clearing the notification; only a
            // call with isShow false removes it.
            n.flags |= Notification.FLAG_ONGOING_EVENT;

            n.flags |= Notification.FLAG_NO_CLEAR;
            Intent intent = new Intent(context, activity.getClass());
            // Tapping the notification opens the calling activity's class.
            PendingIntent contentIntent = PendingIntent
                    .getActivity(context, 0, intent, 0);
            n.setLatestEventInfo(context, activity.getString(R.string.app_name),
                    lastEventInfo, contentIntent);

            notificationManager.notify(NOTIFICATION_ID, n);
        } else {
            // 关闭通知栏
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }


    /**
     * 从文件读取坐标列表，每行格式为 "纬度::经度"
     */
    public static ArrayList<GeoPoint> loadConfig(String path) {
        // Returns an empty list when the file is missing, and a partial list if reading fails.
        // Lines that do not split into exactly two parts on "::", or that fail to parse as
        // numbers, are skipped, so one bad line does not stop the rest.
        ArrayList<GeoPoint> list_geoPoints = new ArrayList<GeoPoint>();
        File f = new File(path);
        if (!f.exists()) {
            return list_geoPoints;
        }
        BufferedReader br;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));

            String line;

            while ((line = br.readLine()) != null) {
                String[] geo = line.split("::");
                if (geo.length == 2) {
                    try {
                        double lat = Double.parseDouble(geo[0]);
                        double lon = Double.parseDouble(geo[1]);
                        // Degrees are scaled to microdegrees and truncated toward zero. For
                        // example, "30.5::114.25" becomes 30500000 and 114250000.
                        GeoPoint p = new GeoPoint((int)(lat * 1e6), (int)(lon * 1e6));
                        list_geoPoints.add(p);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list_geoPoints;
    }

    /**
     * 将坐标列表写入文件，每行格式为 "纬度::经度"
     */
    public static void saveConfig(String path, ArrayList<GeoPoint> geoPoints) {
        // An empty list leaves any existing file untouched, so saving nothing never clears earlier
        // points; deleteConfig is what removes the file.
        if (geoPoints.size() == 0) {
        	return;
        }
        File f = new File(path);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter bw;
        try {
            // Opening a FileOutputStream truncates the file, so the list replaces the old contents
            // rather than appending to them.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));
            
            for (GeoPoint geoPoint : geoPoints) {
                // Dividing by the double 1e6 turns microdegrees back into decimal degrees. For
                // example, 30500000 is written as 30.5, which loadConfig reads back as 30500000.
                bw.append(geoPoint.getLatitudeE6() / 1e6
                        + "::" + geoPoint.getLongitudeE6() / 1e6);
                bw.newLine();
            }
            bw.flush();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    
    /**
     * 校验SD卡上的授权文件是否与本机标识的三重MD5一致
     */
    public static boolean im(final Activity activity) {
        // Passes the stored "myTime" string plus a fixed suffix through M.encrypt three times,
        // each round taking the previous output. It returns true only when the final bytes equal
        // the file bytes. "myTime" is created before the file check, so it is stored even when no
        // file exists. rsq is called once more for the comparison, so the file is read twice.
        boolean isSuccess = false;
        String time = Utils.readXmlStringByKey("myTime", activity);

        if (rsq() == null) {
            return isSuccess;
        }
        String qq = "123456789";
        
        byte[] md5_1 = M.encrypt(time  +qq);
        byte[] md5_2 = M.encrypt(md5_1);
        byte[] md5_3 = M.encrypt(md5_2);
        
        byte[] md5 = md5_3;
        
        if (SB.compare(md5, rsq())) {
            isSuccess = true;
        }
        return isSuccess;
    }
    
    //从sd卡中读取授权文件
    public static byte[] rsq() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Returns null when no sq.dat exists under the storage root. A read error is printed, and
        // whatever bytes arrived before it are returned. When storage is not mounted, getSDPath
        // gives an empty string and the path becomes "/sq.dat".
        File f = new File(getSDPath() + "/sq.dat");
        if (!f.exists()) {
            return null;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(f);

            // 1k buffer
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] bARY = baos.toByteArray();

        return bARY;
    }

    //获取SD卡根目录
    public static String getSDPath() {
        // Returns an empty string when external storage is not mounted, so callers end up with
        // paths rooted at "/".
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        String absolutePath = "";
        if (sdCardExist) {
            File sdDir = null;
            sdDir = Environment.getExternalStorageDirectory();
            absolutePath = sdDir.getAbsolutePath();
        }
        return absolutePath;
    }

    // 删除配置文件
    public static void deleteConfig(String path) {
        File file = new File(path);
        // A missing file is a no-op, and the result of delete is ignored.
        if (file.exists()) {
            file.delete();
        }
    }
}
