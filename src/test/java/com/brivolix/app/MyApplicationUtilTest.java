/*
 * Checks the utility methods of the MyApplication singleton: image loading, capture, scaling and
 * encoding, file and base64 conversion, storage and device queries, shared preferences, config and
 * toasts. Network cases serve a temporary folder through BackendServer on port 80 at HOST. setUp
 * installs HOST as the config host, so relative paths resolve against it. Background work is
 * awaited with waitFor, which runs the main looper until the result shows.
 */
package com.brivolix.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.*;

import backend.BackendServer;

import static com.brivolix.app.AppTestSupport.HOST;
import static com.brivolix.app.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationUtilTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MyApplication app;
    private MyActivity activity;

    @Before
    public void setUp() throws Exception {
        app = MyApplication.me();
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Resets the config to HOST alone before each test; prefsConfigAndToasts relies on this
        // for its DEBUG and ENTRY defaults.
        app.configInitInfo(Map.of("HOST", HOST));
    }

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void imagesLoadFromHost() throws Exception {
        // A 6 x 4 PNG written into the served folder, so its size can be checked after loading.
        try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "logo.png"))) {
            bitmap(6, 4).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BackendServer backend = new BackendServer(tmp.getRoot()).start(80);
        try {
            ImageView view = new ImageView(activity);
            // The view is filled asynchronously, hence waitFor; imageLoadUrl below blocks and
            // returns the bitmap itself.
            app.imageLoadUrlForView("logo.png", view);
            waitFor(() -> view.getDrawable() != null);
            assertEquals(6, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
            Bitmap loaded = app.imageLoadUrl("logo.png");
            assertEquals("6x4", loaded.getWidth() + "x" + loaded.getHeight());
            // An empty url gives null. The request log shows that the relative path was fetched
            // from HOST as /logo.png.
            assertNull(app.imageLoadUrl(""));
            assertTrue(backend.requests.contains("GET /logo.png "));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void imagesCaptureSaveScaleAndConvert() throws Exception {
        // The capture is as wide as the screen, and its height is positive but no more than the
        // screen height.
        Bitmap screen = app.imageCaptureScreen(activity);
        assertEquals(app.getScreenWidth(activity), screen.getWidth());
        assertTrue(screen.getHeight() > 0 && screen.getHeight() <= app.getScreenHeight(activity));
        // The bitmap is saved as pic.jpg under the common pictures folder, and the returned path
        // points at that file.
        String saved = app.imageSaveToFile("pic", bitmap(4, 3));
        assertEquals(new File(app.externalStorageGetCommonPath(Environment.DIRECTORY_PICTURES), "pic.jpg").getPath(), saved);
        assertEquals(4, BitmapFactory.decodeFile(saved).getWidth());
        Bitmap wide = bitmap(400, 200);
        Bitmap scaled = app.imageScaleBitmap(wide, 100, 40); // width first to 100x50, then height to 80x40
        assertEquals("80x40", scaled.getWidth() + "x" + scaled.getHeight());
        // Scaling recycles its source bitmap, and compression below does too, so the source cannot
        // be drawn afterwards.
        assertTrue(wide.isRecycled());
        Bitmap small = bitmap(40, 20);
        // JPEG compression at quality 50 keeps the 40 x 20 size.
        Bitmap compressed = app.imageCompressBitmap(small, Bitmap.CompressFormat.JPEG, 50);
        assertEquals("40x20", compressed.getWidth() + "x" + compressed.getHeight());
        assertTrue(small.isRecycled());
        byte[] png = app.imageConvertByteArray(compressed, Bitmap.CompressFormat.PNG, 100);
        // The base64 form decodes to the same bytes as imageConvertByteArray gives for the same
        // format and quality.
        assertArrayEquals(png, Base64.decode(app.imageConvertBase64(compressed, Bitmap.CompressFormat.PNG, 100), Base64.DEFAULT));
        assertEquals(40, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    @Test
    public void filesStorageAndDeviceInfo() throws Exception {
        byte[] data = new byte[256];
        // Each byte value from 0 to 255 appears once, so the base64 round trip must keep bytes
        // that are not text.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        File source = tmp.newFile("data.bin");
        Files.write(source.toPath(), data);
        File copy = new File(tmp.getRoot(), "new/copy.bin");
        // The target's "new" folder does not exist yet, and base64ConvertToFile creates it.
        app.base64ConvertToFile(copy.getPath(), app.base64ConvertFromFile(source.getPath()));
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(app.externalStorageExist());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(app.externalStorageExist());
        // Adds two mounted volumes, and only sd1 is removable; externalStorageGetSdCardPaths lists
        // just that one.
        for (String name : List.of("in", "sd1")) {
            shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(name,
                    new File("/storage/" + name), name, Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(name.startsWith("sd")).build());
        }
        assertEquals(List.of("/storage/sd1"), app.externalStorageGetSdCardPaths());

        // The MD5 digest comes back as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", app.getMd5("abc"));
        String page = app.getAssetsFileContent("index.html");
        assertTrue(page.contains("<title>首页</title>"));
        assertEquals(page, app.getAssetsFileContent("/index.html"));
        assertEquals(page, app.getAssetsFileContent("file:///android_asset/index.html"));
        assertEquals("1.0", app.getPackageInfo().versionName);
        assertTrue(app.getDeviceInfo().startsWith(Build.MODEL + " [" + Build.MANUFACTURER + " " + Build.PRODUCT + "] OS Version "));
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, app.getScreenWidth(activity) + "x" + app.getScreenHeight(activity));
        assertTrue(app.getStatusHeight(activity) > 0);
    }

    @Test
    public void prefsConfigAndToasts() throws Exception {
        // One value of each type the preferences store natively, plus a double.
        Map<String, Object> prefs = new HashMap<>(Map.of("s", "text", "b", true, "i", 7, "l", 8L, "f", 1.5f,
                "set", Set.of("x", "y"), "d", 2.5));
        app.sharedPreferencesSetMap(prefs);
        prefs.put("d", "2.5"); // other types are stored as text
        assertEquals(prefs, app.sharedPreferencesGetMap());

        // With only HOST configured, debug is off and the entry is the empty string.
        assertFalse(app.configEnableDebug()); // only HOST given
        assertEquals("", app.configGetEntry());
        app.configInitInfo(Map.of("HOST", "http://other.example/", "DEBUG", true, "ENTRY", "game"));
        assertEquals("http://other.example/ true game", app.configGetHost() + " " + app.configEnableDebug() + " " + app.configGetEntry());
        // Config without HOST throws with this message and leaves the previous config in place, as
        // the kept entry shows.
        try {
            app.configInitInfo(Map.of("ENTRY", "web"));
            fail();
        } catch (Exception e) {
            assertEquals("配置信息中缺少HOST信息!", e.getMessage());
        }
        assertEquals("game", app.configGetEntry()); // kept

        app.toastShowLong("长");
        Toast toast = ShadowToast.getLatestToast();
        // The first toast is long. The next show reuses it with new text, toastHide cancels it,
        // and a show after that is short.
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        app.toastShowShort("再次");
        assertSame(toast, ShadowToast.getLatestToast()); // the shown toast is reused
        assertEquals("再次", ShadowToast.getTextOfLatestToast());
        app.toastHide();
        assertTrue(shadowOf(toast).isCancelled());
        app.toastShowShort("短");
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
