/*
 * Tests the mock GPS service by driving its lifecycle by hand and advancing the paused main looper
 * by the service's own change interval. Each test starts from three known points, a 2 s wait and
 * no main screen. Positions are checked by turning the service's lat and lon back into millionths
 * and finding the identical list entry. This covers stepping and wrap-round, the interval rule,
 * loading from the SD card, notification, map and toast output, and a restart after destroy.
 */
package cn.uo86.gpsvweixin.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import cn.uo86.gpsvweixin.GpsMockActivity;
import cn.uo86.gpsvweixin.Phone;

import com.baidu.mapapi.GeoPoint;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmulatorGpsServiceTest {

    /**
     * The three points are distinct, so find can tell which one the service is at.
     */
    private static final GeoPoint A = new GeoPoint(31230400, 121473700);
    private static final GeoPoint B = new GeoPoint(39915000, 116404000);
    private static final GeoPoint C = new GeoPoint(22543000, 114057000);

    /**
     * Kept so tearDown can destroy a running service; a test that destroys it earlier sets it to
     * null.
     */
    private ServiceController<EmulatorGpsService> controller;

    @Before
    public void setUp() {
        Phone.prepare();
        // A wait of 2 s gives the 2000 ms change interval that positionsChangeInTurnAndWrapRound
        // asserts.
        GpsMockActivity.wait_time = 2;
        // With no instance, the service behaves as though the main screen is gone.
        GpsMockActivity.mInstance = null;
        EmulatorGpsService.geos = new ArrayList<GeoPoint>(Arrays.asList(A, B, C));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private EmulatorGpsService start() {
        // as on a phone, onStartCommand runs before the message that onCreate sends;
        // the controller's create() would run that message first
        controller = Robolectric.buildService(EmulatorGpsService.class);
        EmulatorGpsService service = controller.get();
        service.onCreate();
        service.onStartCommand(new Intent(), 0, 1);
        // Idling runs the message posted by onCreate, after onStartCommand, so the first location
        // is set by the time start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private GeoPoint at(EmulatorGpsService service) {
        // Degrees are rounded back to millionths rather than truncated, because a product such as
        // 31.2304 * 1E6 can land just below the integer.
        return new GeoPoint((int) Math.round(service.lat * 1E6), (int) Math.round(service.lon * 1E6));
    }

    private void next() {
        // One change interval of looper time equals one step to the next position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EmulatorGpsService.change_time_interval));
    }

    @Test
    public void refreshSetsTestProviderLocation() {
        // No assert: the test passes if calling startMock again after start throws nothing.
        start().startMock();
    }

    @Test
    public void positionsChangeInTurnAndWrapRound() {
        EmulatorGpsService service = start();
        assertEquals(2000, EmulatorGpsService.change_time_interval);
        // The starting index is not fixed, so each step is checked relative to it; (first + i) % 3
        // wraps from the third point back to the first.
        int first = EmulatorGpsService.geos.indexOf(find(at(service)));
        for (int i = 1; i <= 3; i++) {
            next();
            assertEquals(EmulatorGpsService.geos.get((first + i) % 3), find(at(service)));
        }
    }

    @Test
    public void singlePositionStaysAndNoWaitTimeGivesThirtySeconds() {
        // A wait of 0 gives 30000 ms, and with one point every step stays on B.
        GpsMockActivity.wait_time = 0;
        EmulatorGpsService.geos = new ArrayList<GeoPoint>(Arrays.asList(B));
        EmulatorGpsService service = start();
        assertEquals(30000, EmulatorGpsService.change_time_interval);
        assertEquals(B, find(at(service)));
        next();
        assertEquals(B, find(at(service)));
    }

    @Test
    public void loadsPositionsFromSdCardWhenNoneAreSet() throws Exception {
        // The file holds one point and the list is empty, so the service must load the point from
        // the SD card.
        Files.write(new File(Environment.getExternalStorageDirectory(), "mock.config").toPath(),
                Arrays.asList("22.543::114.057"));
        EmulatorGpsService.geos = new ArrayList<GeoPoint>();
        EmulatorGpsService service = start();
        assertEquals(1, EmulatorGpsService.geos.size());
        assertEquals(22.543, service.lat, 1e-9);
        assertEquals(114.057, service.lon, 1e-9);
    }

    @Test
    public void notifiesAndMovesMapWhileMainScreenIsOnTop() {
        ActivityController<GpsMockActivity> screen = Robolectric.buildActivity(GpsMockActivity.class).setup();
        EmulatorGpsService service = start();
        GeoPoint now = at(service);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 0x1444 carries the current lat and lon as its text.
        Notification n = shadowOf(nm).getNotification(0x1444);
        assertEquals("当前地址为:" + service.lat + "," + service.lon,
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(now.getLatitudeE6(), GpsMockActivity.mMapView.getMapCenter().getLatitudeE6());
        assertEquals(now.getLongitudeE6(), GpsMockActivity.mMapView.getMapCenter().getLongitudeE6());

        // After pause, uiIsTop is false, so the notification still follows the new position but
        // the map center stays put.
        screen.pause();
        next();
        assertEquals("当前地址为:" + service.lat + "," + service.lon,
                shadowOf(nm).getNotification(0x1444).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(now.getLatitudeE6(), GpsMockActivity.mMapView.getMapCenter().getLatitudeE6());
    }

    @Test
    public void toastsAfterMainScreenIsGone() {
        // Destroying the screen clears mInstance, so the service reports the position in a toast.
        Robolectric.buildActivity(GpsMockActivity.class).setup().destroy();
        EmulatorGpsService service = start();
        assertEquals("当前地址为:" + service.lat + "," + service.lon, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void positionStaysAfterDestroy() {
        EmulatorGpsService service = start();
        GeoPoint now = find(at(service));
        // Once the service is destroyed, advancing time must not move the position.
        controller.destroy();
        controller = null;
        next();
        assertEquals(now, find(at(service)));
    }

    @Test
    @Config(shadows = PhoneLocationManager.class)
    public void startsAgainAfterStopWithFewerPositions() {
        EmulatorGpsService service = start();
        // Steps until the service is at B, the second of three points, then expects a new service
        // with only A and C to begin at A.
        while (find(at(service)) != B) {
            next();
        }
        controller.destroy();
        EmulatorGpsService.geos = new ArrayList<GeoPoint>(Arrays.asList(A, C));
        assertEquals(A, find(at(start())));
    }

    /** as on the phones of the app's day, a test provider can't be added while it is there */
    @Implements(LocationManager.class)
    public static class PhoneLocationManager extends ShadowLocationManager {
        /**
         * Names of the test providers currently added.
         */
        private final Set<String> testProviders = new HashSet<String>();

        @Implementation
        protected void addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite,
                boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed,
                boolean supportsBearing, int powerRequirement, int accuracy) {
            // Set.add returns false for a name already present, and that case throws.
            if (!testProviders.add(name)) {
                throw new IllegalArgumentException("Provider \"" + name + "\" already exists");
            }
        }

        @Implementation
        protected void removeTestProvider(String name) {
            testProviders.remove(name);
        }
    }

    /**
     * Returns the list's own instance with equal coordinates, so callers can compare with == and
     * assertEquals; throws if the point is not one of the mock positions.
     */
    private GeoPoint find(GeoPoint p) {
        for (GeoPoint g : EmulatorGpsService.geos) {
            if (g.getLatitudeE6() == p.getLatitudeE6() && g.getLongitudeE6() == p.getLongitudeE6()) {
                return g;
            }
        }
        throw new AssertionError("not a mock position: " + p.getLatitudeE6() + "," + p.getLongitudeE6());
    }
}
