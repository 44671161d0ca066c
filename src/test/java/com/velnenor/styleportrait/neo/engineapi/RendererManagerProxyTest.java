/*
 * Runs the style engine through RendererManagerProxy the way the camera and the editor use it,
 * over styles stored with StyleRecord. Before each test, the engine and proxy singletons are
 * cleared by reflection, and a base CNG file and four SVG frames are written where the styles
 * refer to them. Each test installs a style from JSON instructions, prepares it on the engine's
 * own thread, waits on a latch that the callback releases, and then renders synthetic pictures
 * built from a fixed seed. The grain and colour of those pictures are measured before and after,
 * and reflection reads the order of the engines that were built.
 */
package com.velnenor.styleportrait.neo.engineapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.velnenor.android.addoncamera.styleportrait.Start;

import com.velnenor.styleportrait.engine.RendererManager;
import com.velnenor.styleportrait.engine.deco.DecoEngine;
import com.velnenor.styleportrait.neo.addonapi.addon.ColorFilter;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The style engine as the camera and the editor use it: RendererManagerProxy over an installed style. */
@RunWith(RobolectricTestRunner.class)
public class RendererManagerProxyTest {
    /**
     * Every picture and frame is 64x48, with its centre at (32, 24).
     */
    static final int W = 64, H = 48;
    static final String FACE = "{\"category\":\"FaceEffect\",\"baseCng\":\"addon/base.cng\","
            + "\"face\":{\"smoothnessLevel\":80,\"brightLevel\":30}}";
    /**
     * Four frame resources in a fixed order: landscape and portrait at 4:3, then landscape and
     * portrait at 16:9.
     */
    static final String DECO = "{\"category\":\"DecoFrame\",\"type\":\"svg\",\"res\":[\"addon/deco_landscape_43.svg\","
            + "\"addon/deco_portrait_43.svg\",\"addon/deco_landscape_169.svg\",\"addon/deco_portrait_169.svg\"]}";
    /**
     * A 40x30 image with a red band across the top 3 rows and a green band across the bottom 3.
     */
    static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"30\">"
            + "<rect x=\"0\" y=\"0\" width=\"40\" height=\"3\" fill=\"#ff0000\"/>"
            + "<path d=\"M0 27 h40 v3 h-40 z\" fill=\"#00ff00\"/></svg>";

    private final Application app = RuntimeEnvironment.getApplication();
    private RendererManagerProxy proxy;
    /**
     * A one-element array lets the callback count down whichever latch the latest prepare created.
     */
    private final CountDownLatch[] prepared = {null};
    private int renderFinished;

    /** A new app process: the engine singletons start empty and the collection service is bound. */
    public static RendererManagerProxy newProcess(Application app, IStyleEngineCB callback) throws Exception {
        // Clearing each class's static mInstance makes getInstance build fresh objects, so no
        // engine carries over from another test.
        for (Class<?> c : new Class<?>[] {RendererManager.class, RendererManagerProxy.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The collection service is offered before the proxy is created.
        Start.offerCollectionService();
        RendererManagerProxy proxy = RendererManagerProxy.getInstance(app);
        proxy.setCallBack(callback);
        return proxy;
    }

    /** Waits for the engine that prepareEngine readies on its own thread, as the screens do. */
    public static void await(CountDownLatch prepared) throws InterruptedException {
        // Between 10 ms waits the main looper is idled, so anything the engine posts to it is
        // delivered.
        while (!prepared.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void newProcess() throws Exception {
        proxy = newProcess(app, new IStyleEngineCB() {
            public void callBack(boolean isSuccess) {
                prepared[0].countDown();
            }

            public void callBack(boolean isSuccess, String index, String styleName) {
            }

            public void renderFinish() {
                renderFinished++;
            }
        });
        // A single base file and the same SVG under all four frame names serve every style.
        file("addon/base.cng", "CNG 60 20");
        for (String s : new String[] {"landscape_43", "portrait_43", "landscape_169", "portrait_169"}) {
            file("addon/deco_" + s + ".svg", SVG);
        }
    }

    private File file(String path, String text) throws Exception {
        File f = new File(app.getFilesDir(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private void install(String name, String... instructions) {
        StyleRecord sr = new StyleRecord(app, -1);
        sr.pkg = "addon";
        sr.name = name;
        sr.title = name;
        sr.version = "1";
        // The instructions are joined into one JSON array, e.g. install("plain") stores
        // {"instructions":[]}.
        sr.object = "{\"instructions\":[" + String.join(",", instructions) + "]}";
        sr.insert(app);
    }

    /** As the camera (dataType 1) or editor (0) prepares it, waiting for callBack(true). */
    private void prepare(String style, int catchlight, int dataType) throws Exception {
        // A CountDownLatch can't be reset, so each prepare needs a new one.
        prepared[0] = new CountDownLatch(1);
        proxy.prepareEngine(app, W, H, style, catchlight, dataType);
        await(prepared[0]);
    }

    private static String filters(String... typeValue) {
        StringBuilder sb = new StringBuilder("{\"category\":\"ColorFilter\",\"filters\":[");
        // Arguments come in type and value pairs, e.g. filters("3", "50") gives
        // {"type":"3","value":50}, with the value written unquoted.
        for (int i = 0; i < typeValue.length; i += 2) {
            sb.append(i > 0 ? "," : "").append("{\"type\":\"").append(typeValue[i])
                    .append("\",\"value\":").append(typeValue[i + 1]).append('}');
        }
        return sb.append("]}").toString();
    }

    /** RGBA: a bluish background and, when asked, a skin-toned oval with grain in the middle. */
    static byte[] picture(boolean face) {
        byte[] rgba = new byte[W * H * 4];
        // The fixed seed makes the grain the same on every call.
        Random grain = new Random(1);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                double dx = (x - W / 2) / 14.0, dy = (y - H / 2) / 12.0;
                // Inside the ellipse with half-axes 14 and 12 around the centre, the pixel is
                // skin-toned.
                boolean skin = face && dx * dx + dy * dy <= 1;
                // Grain runs from -20 to 20, so channels stay between 20 and 210 and never wrap in
                // the byte cast.
                int g = grain.nextInt(41) - 20;
                int[] c = skin ? new int[] {190, 130, 100} : new int[] {40, 80, 160};
                for (int k = 0; k < 3; k++) {
                    rgba[(y * W + x) * 4 + k] = (byte) (c[k] + g);
                }
                // Alpha is always opaque.
                rgba[(y * W + x) * 4 + 3] = (byte) 255;
            }
        }
        return rgba;
    }

    /** Mean step in green between neighbours across the middle of the face. */
    static int grain(byte[] rgba) {
        int sum = 0;
        // Twelve columns, x from 26 to 37, each compared in green with the pixel to its right on
        // row 24.
        for (int x = W / 2 - 6; x < W / 2 + 6; x++) {
            int i = (H / 2 * W + x) * 4 + 1;
            sum += Math.abs((rgba[i] & 0xff) - (rgba[i + 4] & 0xff));
        }
        return sum / 12;
    }

    /** NV21 as the camera gives it: the same scene, grain in the luma. */
    static byte[] frame(boolean face) {
        // NV21 holds W*H luma bytes followed by W*H/2 bytes of interleaved V and U at half
        // resolution: 3072 + 1536 = 4608 here.
        byte[] nv21 = new byte[W * H * 3 / 2];
        Random grain = new Random(1);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                double dx = (x - W / 2) / 14.0, dy = (y - H / 2) / 12.0;
                boolean skin = face && dx * dx + dy * dy <= 1;
                nv21[y * W + x] = (byte) ((skin ? 150 : 80) + grain.nextInt(41) - 20);
                // Each 2x2 block shares a V,U pair at W*H + (y/2)*W + (x/2)*2, and all four pixels
                // of a block write the same values.
                int vu = W * H + y / 2 * W + x / 2 * 2;
                nv21[vu] = (byte) (skin ? 158 : 110);
                // U is 105 on skin and 170 on the background.
                nv21[vu + 1] = (byte) (skin ? 105 : 170);
            }
        }
        return nv21;
    }

    /** Mean step in luma between neighbours along a row, over [from, to). */
    static int lumaGrain(byte[] nv21, int row, int from, int to) {
        int sum = 0;
        for (int x = from; x < to; x++) {
            // Reads up to index to, so to must be below W; the division needs from < to.
            sum += Math.abs((nv21[row * W + x] & 0xff) - (nv21[row * W + x + 1] & 0xff));
        }
        return sum / (to - from);
    }

    @SuppressWarnings("unchecked")
    private List<String> engines() throws Exception {
        // Reads the manager's private engine list and returns the engines' simple class names in
        // list order.
        Field f = RendererManager.class.getDeclaredField("mEngines");
        f.setAccessible(true);
        List<String> names = new ArrayList<String>();
        for (Object engine : (List<Object>) f.get(RendererManager.getInstance(app))) {
            names.add(engine.getClass().getSimpleName());
        }
        return names;
    }

    @Test
    public void pictureIsStyledAndAPlainStyleLeavesIt() throws Exception {
        install("portrait", FACE, filters("3", "50"), DECO);
        prepare("portrait", RendererManagerProxy.CATCHLIGHT_1, 1);
        byte[] before = picture(true);
        byte[] pic = before.clone();
        // The render finishes synchronously, so renderFinish has been called once when the call
        // returns.
        proxy.startRenderOnPicture(pic, W, H, true);
        assertEquals(1, renderFinished);
        // the face lost its grain (smoothed) and the background got bluer (saturated)
        assertTrue(grain(pic) * 2 < grain(before));
        // Blue channel of the pixel on row 2, column 32.
        int top = (2 * W + W / 2) * 4 + 2;
        assertTrue((pic[top] & 0xff) > (before[top] & 0xff) + 20);

        install("plain");
        prepare("plain", RendererManagerProxy.NO_CATCHLIGHT, 1);
        pic = before.clone();
        proxy.startRenderOnPicture(pic, W, H, true);
        // A style with no instructions leaves every byte of the picture unchanged.
        assertArrayEquals(before, pic);
    }

    @Test
    public void previewFrameIsStyledStageByStage() throws Exception {
        install("defocus", FACE, filters("3", "50", "8", "0"));
        prepare("defocus", RendererManagerProxy.CATCHLIGHT_0, 1);
        byte[] before = frame(true);
        byte[] buf = before.clone();
        // the scheduler's stages: the face first, then the colour filter, the defocus last
        for (int engine : new int[] {RendererManagerProxy.ENG_FACE, RendererManagerProxy.ENG_COLOR,
                RendererManagerProxy.ENG_DEFOCUS}) {
            // Each stage is rendered in place into the same buffer, in the order given.
            proxy.startRenderOnPreviewEx(buf, W, H, engine);
        }
        // smoothed face, blurred sides, a more saturated (bluer) background
        assertTrue(lumaGrain(buf, H / 2, W / 2 - 6, W / 2 + 6) * 2 < lumaGrain(before, H / 2, W / 2 - 6, W / 2 + 6));
        assertTrue(lumaGrain(buf, H / 2, 0, 6) * 2 < lumaGrain(before, H / 2, 0, 6));
        // W*H + 1 is the U byte of the first chroma pair, 170 on the background, and it must
        // exceed 180.
        assertTrue((buf[W * H + 1] & 0xff) > 170 + 10);

        install("plain");
        prepare("plain", RendererManagerProxy.NO_CATCHLIGHT, 1);
        buf = before.clone();
        // With the plain style, engine ids 0 through 3 all leave the frame unchanged.
        for (int engine = 0; engine < 4; engine++) {
            proxy.startRenderOnPreviewEx(buf, W, H, engine);
        }
        assertArrayEquals(before, buf);
    }

    @Test
    public void faceSlidersRestyleTheFaceUntilRelease() {
        // the editor's face tools: a blank base style, then the slider values
        proxy.prepareForFacePara(app, W, H);
        byte[] before = picture(true);
        byte[] pic = before.clone();
        // With no slider values set, the face render leaves the picture as it was.
        proxy.startRenderOnPictureForFace(pic, W, H);
        assertArrayEquals(before, pic);
        // Setting skin softness to 90 and rendering again removes most of the grain.
        proxy.setFaceParameter(RendererManagerProxy.FACE_PART.SKIN_SOFT_LEVEL.toInt(), 90);
        proxy.startRenderOnPictureForFace(pic, W, H);
        assertTrue(grain(pic) * 2 < grain(before));

        // After release, face rendering leaves the picture untouched again.
        proxy.release();
        pic = before.clone();
        proxy.startRenderOnPictureForFace(pic, W, H);
        assertArrayEquals(before, pic);
    }

    @Test
    public void detectsAFaceInTheMiddleOnly() {
        RendererManagerProxy.FaceRect[] faces = proxy.doFaceDetect(picture(true), W, H, null);
        assertEquals(1, faces.length);
        RendererManagerProxy.FaceRect f = faces[0];
        // The oval spans x 18..46 and y 12..36, and the box must lie close around it: left in [17,
        // 24), right in (40, 48], top in [11, 18), bottom in (30, 38].
        assertTrue(f.left >= W / 2 - 15 && f.left < W / 2 - 8 && f.right > W / 2 + 8 && f.right <= W / 2 + 16);
        assertTrue(f.top >= H / 2 - 13 && f.top < H / 2 - 6 && f.bottom > H / 2 + 6 && f.bottom <= H / 2 + 14);
        // A picture without a face gives null, not an empty array.
        assertNull(proxy.doFaceDetect(picture(false), W, H, null));
    }

    @Test
    public void decoSnapshotOfThePreparedStyle() throws Exception {
        // the installer's part: a snapshot beside the landscape 4:3 deco
        Bitmap shot = DecoEngine.createSvgSnapshot(app, SVG.getBytes(), 0, 0.05f);
        // A shadow fill of "none" takes the shape's own fill.
        assertNotNull(DecoEngine.createSvgSnapshot(app, SVG.replace("fill=\"#ff0000\"",
                "fill=\"#ff0000\" shadow-fill=\"none\"").getBytes(), 0, 0.05f));
        // The PNG is stored under the first frame's name with _snapshot added, which is where
        // getFrameSnapshot looks for it.
        try (FileOutputStream out = new FileOutputStream(file("addon/deco_landscape_43_snapshot.png", ""))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        install("deco", DECO);
        prepare("deco", RendererManagerProxy.NO_CATCHLIGHT, 1);
        Bitmap snapshot = proxy.getFrameSnapshot(0);
        // 72x54 keeps the 4:3 shape of the 40x30 SVG, since both sides are scaled by 1.8.
        assertEquals(72, snapshot.getWidth());
        assertEquals(54, snapshot.getHeight());
        // Indexes with no snapshot file, and indexes past the four frames, give null.
        assertNull(proxy.getFrameSnapshot(1));
        assertNull(proxy.getFrameSnapshot(6));
    }

    @Test
    public void colorFilterThumbnailCurvesOnlyTheirChannel() {
        // a red curve from (0, 255) to (255, 0); the green, blue and RGB curves are left out
        ColorFilter filter = ColorFilter.fromJson(
                "{\"filters\":[{\"type\":\"7\",\"curveValue\":[[0,255,255,0],null,null,null]}]}");
        byte[] before = picture(true);
        byte[] rgba = before.clone();
        proxy.renderColorFilter(filter, rgba, W, H);
        for (int i = 0; i < rgba.length; i += 4) {
            // Each red value v becomes 255 - v, while green and blue are left exactly as they
            // were.
            assertEquals(255 - (before[i] & 0xff), rgba[i] & 0xff);
            assertEquals(before[i + 1], rgba[i + 1]);
            assertEquals(before[i + 2], rgba[i + 2]);
        }
        // A curve without values is skipped; the filter after it still applies.
        filter = ColorFilter.fromJson("{\"filters\":[{\"type\":\"7\"},{\"type\":\"3\",\"value\":50}]}");
        rgba = before.clone();
        proxy.renderColorFilter(filter, rgba, W, H);
        // The type 3 filter with value 50 changes the picture even though the empty curve before
        // it is skipped.
        assertFalse(Arrays.equals(before, rgba));
    }

    @Test
    public void engineSequenceFollowsTheInstructionsWithDefocusLast() throws Exception {
        install("all", filters("8", "0", "3", "20"), DECO, FACE);
        prepare("all", RendererManagerProxy.NO_CATCHLIGHT, 0);
        // Engines follow the instruction order, except that the defocus engine is added at the
        // end.
        assertEquals(Arrays.asList("ColorFilterEngine", "DecoEngine", "NativeFaceEngine", "DefocusEngine"),
                engines());
        // a catchlight, or the defocus alone, brings a face engine in before the defocus
        install("defocus", filters("8", "0"));
        prepare("defocus", RendererManagerProxy.CATCHLIGHT_2, 0);
        assertEquals(Arrays.asList("ColorFilterEngine", "NativeFaceEngine", "DefocusEngine"), engines());
        prepare("defocus", RendererManagerProxy.NO_CATCHLIGHT, 0);
        assertEquals(Arrays.asList("ColorFilterEngine", "NativeFaceEngine", "DefocusEngine"), engines());
        install("decoFirst", DECO, filters("3", "20"));
        prepare("decoFirst", RendererManagerProxy.NO_CATCHLIGHT, 0);
        // With no defocus and no catchlight, no face engine is added, and the decoration engine
        // keeps its place first.
        assertEquals(Arrays.asList("DecoEngine", "ColorFilterEngine"), engines());
    }
}
