/*
 * Runs the add-on package receiver on a sample add-on package and checks the style rows and files
 * that it leaves behind. putSampleAddon registers the package, pointing at an APK file under
 * target. broadcast resolves the receiver through the manifest's filters and calls onReceive
 * directly on the test thread. installedStyle then reads the one style row, checks its fields and
 * the copied resources, and returns it so that each test can check the display order. The snapshot
 * helpers read only the image bounds of the generated snapshot PNGs in the add-on's files
 * directory.
 */
package com.velnenor.styleportrait.collectionmanager.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.velnenor.styleportrait.collectionmanager.utils.Utils;
import com.velnenor.styleportrait.neo.engineapi.IStyleEngineCB;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxyTest;
import com.velnenor.styleportrait.neo.addonapi.addon.DecoFrame;
import com.velnenor.styleportrait.neo.addonapi.addon.Style;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The sample add-on of src/test/addon installed at boot and at run time, and removed. */
@RunWith(RobolectricTestRunner.class)
public class AddonPackageReceiverTest {
    private static final String PKG = "com.velnenor.styleportrait.addon.sample";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The receiver copies the add-on's resources into a directory named after its package under
     * the app's files directory.
     */
    private final File dir = new File(app.getFilesDir(), PKG);

    /** The host's part: the add-on's package (target/test-addon.apk) is on the device. */
    private void putSampleAddon() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PKG;
        // sourceDir points at the built APK, the file the receiver reads the add-on from;
        // publicSourceDir is given the same path.
        pi.applicationInfo.sourceDir = new File("target/test-addon.apk").getAbsolutePath();
        pi.applicationInfo.publicSourceDir = pi.applicationInfo.sourceDir;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /** As the system delivers it: to the receiver whose manifest filter matches the intent. */
    private void broadcast(String action, boolean withPackage) throws Exception {
        Intent intent = new Intent(action);
        if (withPackage) {
            // Package broadcasts carry "package:<name>" as their data, while the boot broadcast
            // carries none; without that data a package-scoped filter would not match.
            intent.setData(Uri.fromParts("package", PKG, null));
        }
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match, so the test fails if the manifest filter for this
        // action is missing or duplicated.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance()).onReceive(app, intent);
    }

    private StyleRecord installedStyle() {
        Cursor c = StyleRecord.query(app);
        // Exactly one style row must exist; a second boot that duplicated rows would fail here.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The record is read from the cursor before the cursor is closed.
        StyleRecord sr = new StyleRecord(c);
        c.close();
        assertEquals(PKG, sr.pkg);
        assertEquals("sample_blue", sr.name);
        assertEquals("Sample Blue", sr.title);
        assertEquals(PKG + "/sample_preview.png", sr.preview);
        assertTrue(sr.favorite && sr.deleteable && sr.movable && !sr.editable);
        // Instruction index 1 is the decoration frame; its resource paths come back prefixed with
        // the package directory, as the preview path does.
        DecoFrame deco = (DecoFrame) Style.fromJson(sr.object).instructions[1];
        assertArrayEquals(new String[] {PKG + "/sample_frame_landscape.png",
                PKG + "/sample_frame_portrait.svg"}, deco.res);
        assertEquals(PKG + "/sample_preview.png", deco.overview);
        assertTrue(new File(dir, "sample_preview.png").isFile());
        assertTrue(new File(dir, "sample_frame_landscape.png").isFile());
        return sr;
    }

    @Test
    public void bootInstallsEveryAddonWithItsFilesAndSnapshots() throws Exception {
        putSampleAddon();
        broadcast(Intent.ACTION_BOOT_COMPLETED, false);
        // A style installed at boot gets display order -1, while the run-time install below gets
        // 0.
        assertEquals(-1, installedStyle().displayOrder);
        // Snapshots exist for all three sizes, each 40 * 0.3 = 12 pixels wide.
        for (String size : new String[] {"11", "43", "169"}) {
            assertEquals(12, width("sample_frame_landscape_" + size));    // 40x30 at 0.3
        }
        // drawn by the deco engine at 0.3 of 1080x1080, 1080x1440 and 1080x1920
        assertEquals(324, width("sample_frame_portrait_11"));
        assertEquals(432, height("sample_frame_portrait_43"));
        assertEquals(576, height("sample_frame_portrait_169"));
    }

    @Test
    public void aRebootKeepsTheFilesThatTheStyleRendersWith() throws Exception {
        putSampleAddon();
        broadcast(Intent.ACTION_BOOT_COMPLETED, false);
        // every boot installs each add-on again: the package's old rows go, its files stay
        broadcast(Intent.ACTION_BOOT_COMPLETED, false);
        installedStyle();
        // The snapshot from the first boot is still there after the second one.
        assertEquals(12, width("sample_frame_landscape_43"));

        // the editor renders the style on a grey picture: the add-on's frame covers it
        CountDownLatch prepared = new CountDownLatch(1);
        // newProcess clears the engine singletons, so this proxy starts from an empty engine
        // state; only the single-argument callBack is used, to release the latch.
        RendererManagerProxy proxy = RendererManagerProxyTest.newProcess(app, new IStyleEngineCB() {
            public void callBack(boolean isSuccess) {
                prepared.countDown();
            }

            public void callBack(boolean isSuccess, String index, String styleName) {
            }

            public void renderFinish() {
            }
        });
        // Data type 0 is the editor's kind of preparation, at the 40x30 size of the add-on's
        // frame.
        proxy.prepareEngine(app, 40, 30, "sample_blue", RendererManagerProxy.NO_CATCHLIGHT, 0);
        RendererManagerProxyTest.await(prepared);
        // A uniform grey RGBA picture, so any change to a channel comes from the frame.
        byte[] rgba = new byte[40 * 30 * 4];
        java.util.Arrays.fill(rgba, (byte) 128);
        proxy.startRenderOnPicture(rgba, 40, 30, false);
        // the frame's green (180 at alpha 160) over the grey 128
        assertEquals(161, rgba[(15 * 40 + 20) * 4 + 1] & 0xff, 1);
    }

    private BitmapFactory.Options snapshot(String name) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With bounds-only decoding, no bitmap is made; only outWidth and outHeight are filled in.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(dir, name + "_snapshot.png").getPath(), o);
        return o;
    }

    private int width(String name) {
        return snapshot(name).outWidth;
    }

    private int height(String name) {
        return snapshot(name).outHeight;
    }

    @Test
    public void runtimeInstallThenRemovalDeletesStylesAndFiles() throws Exception {
        putSampleAddon();
        broadcast(Intent.ACTION_PACKAGE_ADDED, true);
        // A style installed at run time gets display order 0.
        assertEquals(0, installedStyle().displayOrder);

        // The package is removed from the package manager before the broadcast, as the system
        // would have done.
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, true);
        assertEquals(0, Utils.getStylesCount(app, null));
        // Removing the package deletes its style rows and its whole files directory.
        assertFalse(dir.exists());
    }
}
