package cn.uo86.gpsvweixin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What a phone has and Robolectric's lacks: an IMEI and a mounted SD card. */
public class Phone {

    public static void prepare() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860123456789012");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
