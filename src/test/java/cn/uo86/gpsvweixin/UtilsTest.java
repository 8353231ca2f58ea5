/*
 * JUnit tests of the config helpers on a temporary folder. loadConfig keeps only lines with two
 * "::"-separated numbers and returns an empty list for a missing file. saveConfig with no
 * positions creates no file.
 */
package cn.uo86.gpsvweixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.baidu.mapapi.GeoPoint;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void loadConfigSkipsOtherLinesAndMissingFile() throws Exception {
        File f = dir.newFile("mock.config");
        // The empty, three-part and one-part lines are dropped, leaving two points, and "-33.5"
        // becomes -33500000.
        Files.write(f.toPath(), Arrays.asList("31.317861::120.661469", "", "1::2::3", "31.3", "-33.5::151.2"));
        List<GeoPoint> geos = Utils.loadConfig(f.getPath());
        assertEquals(2, geos.size());
        assertEquals(120661469, geos.get(0).getLongitudeE6());
        assertEquals(-33500000, geos.get(1).getLatitudeE6());

        assertEquals(0, Utils.loadConfig(new File(dir.getRoot(), "none").getPath()).size());
    }

    @Test
    public void saveConfigWritesNothingForNoPositions() {
        File f = new File(dir.getRoot(), "mock.config");
        Utils.saveConfig(f.getPath(), new ArrayList<GeoPoint>());
        assertFalse(f.exists());
    }
}
