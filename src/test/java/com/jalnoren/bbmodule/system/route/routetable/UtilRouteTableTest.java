/*
 * Calls the "Util" route table through BBRouteTable.call with JSON parameter strings and checks
 * each reply string, reading memory, display cutout, permissions, toasts and started activities
 * through Robolectric shadows. The call helper gathers the replies given before BBRouteTable.call
 * returns and fails on more than one. The data helper also requires the exact success envelope and
 * returns its data field.
 */
package com.jalnoren.bbmodule.system.route.routetable;

import static com.jalnoren.TestSupport.countLogs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.DisplayCutout;
import android.widget.Toast;

import com.jalnoren.app.App;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The game's "Util" route table, called the engine's way through BBRouteTable.call. */
@RunWith(RobolectricTestRunner.class)
public class UtilRouteTableTest {

    /**
     * Success envelope; a route that returns a value appends a data field after the message.
     */
    private static final String OK = "{\"code\":0,\"message\":\"success\"}";
    private Activity act;

    @Before
    public void resumeActivity() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The one reply to a request, or null when none came. */
    private static String call(String method, String params) {
        // A reply given only after BBRouteTable.call returns, such as one posted to the main
        // looper, is not caught here and counts as none.
        List<String> replies = new ArrayList<>();
        BBRouteTable.call("Util", method, params, replies::add);
        assertTrue(replies.size() <= 1);
        return replies.isEmpty() ? null : replies.get(0);
    }

    /** The data of a success reply. */
    private static Object data(String method, String params) throws Exception {
        JSONObject reply = new JSONObject(call(method, params));
        // Rebuilding the expected text from OK plus this reply's own data checks code 0, message
        // success, and that data is the only other key; JSONObject reprints both sides, so key
        // order must match as well.
        assertEquals(new JSONObject(OK).put("data", reply.get("data")).toString(), reply.toString());
        return reply.get("data");
    }

    @Test
    public void deviceAndSystemQueries() throws Exception {
        App.METADATA.putBoolean("SUPPORT_BUNDLE", true);
        assertEquals(true, data("supportBundle", "{}"));
        ActivityManager am = App.get().getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 5_000_000_000L;
        info.totalMem = 8_000_000_000L;
        shadowOf(am).setMemoryInfo(info);
        shadowOf(am).setIsLowRamDevice(true);
        assertEquals(true, data("needLimitMemoryUsage", "{}"));
        // The memory routes must answer Long values, since assertEquals compares boxed objects and
        // 5,000,000,000 and 8,000,000,000 exceed int range.
        assertEquals(5_000_000_000L, data("getAvailMemory", "{}"));
        assertEquals(8_000_000_000L, data("getTotalMemory", "{}"));

        assertEquals(false, data("hasNotch", "{}"));
        // Top safe inset of 80 px and one bounding rectangle 200 px wide and 80 px high; the notch
        // size of 80 matches both.
        shadowOf(act.getWindowManager().getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(new Rect(0, 80, 0, 0), Collections.singletonList(new Rect(500, 0, 700, 80))));
        assertEquals(true, data("hasNotch", "{}"));
        assertEquals(80, data("getNotchSize", "{}"));

        assertEquals(Build.VERSION.RELEASE, data("getSystemVersion", "{}"));
        // The reply comes from the shadow's default connection, which reports a mobile network.
        assertEquals("MOBILE", data("getNetworkType", "{}"));
        long free = App.get().getFilesDir().getUsableSpace();
        // Usable space minus a reserve of 300,000,000 bytes, or 200,000,000 once IS_INTERNATIONAL
        // is true; the 5e7 tolerance absorbs disk use between the two reads.
        assertEquals(free - 300_000_000L, ((Number) data("getSDAvailableSizeByte", "{}")).doubleValue(), 5e7);
        App.METADATA.putBoolean("IS_INTERNATIONAL", true);
        assertEquals(free - 200_000_000L, ((Number) data("getSDAvailableSizeByte", "{}")).doubleValue(), 5e7);

        assertEquals(false, data("isCurrentHaveSDCardPermission", "{}"));
        assertEquals(false, data("hasCameraPermission", "{}"));
        shadowOf(App.get()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        assertEquals(true, data("isCurrentHaveSDCardPermission", "{}"));
        assertEquals(true, data("hasCameraPermission", "{}"));
    }

    @Test
    public void imageFiles() throws Exception {
        File dir = App.get().getCacheDir();
        File in = new File(dir, "in.png");
        try (FileOutputStream out = new FileOutputStream(in)) {
            // A 40x20 PNG; cut.png is a copy missing only the last byte, and isCompletePng answers
            // false for it.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] png = Files.readAllBytes(in.toPath());
        File cut = new File(dir, "cut.png");
        Files.write(cut.toPath(), Arrays.copyOf(png, png.length - 1));
        assertEquals(true, data("isCompletePng", "{filePath:'" + in + "'}"));
        assertEquals(false, data("isCompletePng", "{filePath:'" + cut + "'}"));

        // Prefix shared by both scale routes, left open for their size fields; the parameters use
        // single quotes and bare keys.
        String io = "{pathIn:'" + in + "',pathOut:'" + dir + "/out.png',";
        assertEquals(OK, call("imageScaleByPercentage", io + "scale:0.5}"));
        Bitmap out = BitmapFactory.decodeFile(dir + "/out.png");
        assertEquals("20x10", out.getWidth() + "x" + out.getHeight());
        // Width 7.9 gives 7 pixels: fractional sizes are truncated, not rounded.
        assertEquals(OK, call("imageScaleBySize", io + "width:7.9,height:3}"));
        out = BitmapFactory.decodeFile(dir + "/out.png");
        assertEquals("7x3", out.getWidth() + "x" + out.getHeight());
        String failure = "{\"code\":1,\"message\":\"failure\"}";
        // All fields are present but the input file does not exist, so the reply is failure with
        // code 1, not param error.
        io = io.replace("in.png", "none.png");
        assertEquals(failure, call("imageScaleByPercentage", io + "scale:0.5}"));
        assertEquals(failure, call("imageScaleBySize", io + "width:7,height:3}"));

        assertEquals(OK, call("saveImageToAlbum", "{filePath:'" + in + "'}"));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "in.png");
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void actionsGoToAndroid() throws Exception {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        // Each file holds one byte, 1 or 2, so reading a URI back shows which file it opened; the
        // space in the movie's name must survive in its URI.
        File image = new File(App.get().getCacheDir(), "i.png"), movie = new File(App.get().getCacheDir(), "movie one.mp4");
        Files.write(image.toPath(), new byte[]{1});
        Files.write(movie.toPath(), new byte[]{2});
        // Rows of route, parameters, expected intent action, and a prefix the intent's data must
        // start with, or null to skip that check.
        String[][] starts = {
                {"openBrowser", "{url:'https://a.b/c'}", Intent.ACTION_VIEW, "https://a.b/c"},
                {"shareOne", "{platform:1,title:'t',text:'x',imagePath:'" + image + "',url:'https://u'}", Intent.ACTION_CHOOSER, null},
                {"joinQQGroup", "{}", Intent.ACTION_VIEW, "mqqopensdkapi"},
                {"giveMePraise", "{appKey:'com.x'}", Intent.ACTION_VIEW, "market://details?id=com.x"},
                {"playBoxMovie", "{filePath:'" + movie + "'}", Intent.ACTION_VIEW, "content://"},
                {"openAlbum", "{}", Intent.ACTION_PICK, null},
                {"takePickture", "{}", MediaStore.ACTION_IMAGE_CAPTURE, null}};
        List<Intent> intents = new ArrayList<>();
        for (String[] s : starts) {
            assertEquals(s[0], OK, call(s[0], s[1]));
            // Pops the oldest started intent, so each row sees only its own; a call that starts
            // nothing makes the next line throw.
            Intent started = shadowOf(act).getNextStartedActivity();
            assertEquals(s[0], s[2], started.getAction());
            assertTrue(s[0], s[3] == null || started.getDataString().startsWith(s[3]));
            intents.add(started);
        }
        // the image and the movie go out as content:// URIs with a read grant; the app's provider opens the file
        Intent share = intents.get(1).getParcelableExtra(Intent.EXTRA_INTENT), play = intents.get(4);
        assertEquals("image/*|video/*", share.getType() + "|" + play.getType());
        Intent[] sent = {share, play};
        Uri[] uris = {share.getParcelableExtra(Intent.EXTRA_STREAM), play.getData()};
        for (int i = 0; i < 2; i++) {
            assertTrue((sent[i].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            try (InputStream in = App.get().getContentResolver().openInputStream(uris[i])) {
                assertEquals(i + 1, in.read());
            }
        }
        // WeChat is not installed here
        assertEquals(false, data("openMiniProgram", "{miniId:'gh_1',path:'p',type:1}"));
        assertNull(shadowOf(act).getNextStartedActivity());

        // Each permission route replies success at once; the shadow records camera alone, then
        // storage read and write in that order.
        assertEquals(OK, call("requestCameraPermission", "{}"));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(act).getLastRequestedPermission().requestedPermissions);
        assertEquals(OK, call("requestExternalStoragePermission", "{}"));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(act).getLastRequestedPermission().requestedPermissions);

        assertEquals(OK, call("showToast", "{toastStr:'short'}"));
        // Idling the main looper first lets a toast posted there be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals(OK, call("showToast", "{toastStr:'long',isLongToast:true}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // The logged line shows version 0, as no version is given.
        assertEquals(OK, call("addGameLog", "{msg:'boom',type:3}"));
        assertEquals(1, countLogs("GameLog", "type=3 version=0 boom"));
    }

    @Test
    public void missingRequiredParamAnswersParamErrorAndDoesNothing() {
        // Each row lacks a field the route needs or is not JSON: shareOne without url or without
        // platform, imageScaleBySize without height or pathOut, and so on.
        String[][] requests = {
                {"shareOne", "{platform:1,title:'t',text:'x',imagePath:'/i.png'}"},
                {"shareOne", "{title:'t',text:'x',imagePath:'/i.png',url:'https://u'}"},
                {"openBrowser", "not json"},
                {"playBoxMovie", "{}"},
                {"addGameLog", "{type:3}"},
                {"saveImageToAlbum", "{}"},
                {"isCompletePng", "{}"},
                {"showToast", "{isLongToast:true}"},
                {"giveMePraise", "{}"},
                {"imageScaleByPercentage", "{pathIn:'/a.png',pathOut:'/b.png'}"},
                {"imageScaleBySize", "{pathIn:'/a.png',pathOut:'/b.png',width:7}"},
                {"imageScaleBySize", "{pathIn:'/a.png',width:7,height:3}"}};
        for (String[] r : requests) {
            assertEquals(r[0], "{\"code\":2,\"message\":\"param error\"}", call(r[0], r[1]));
        }
        // After idling, no intent, toast or game log line exists: a param error stops before any
        // effect, including work posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(act).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, countLogs("GameLog", "type=3"));
    }

    @Test
    public void replyFormat() {
        // A null parameter string still succeeds for a route that needs none.
        assertEquals("{\"code\":0,\"message\":\"success\",\"data\":\"" + Build.VERSION.RELEASE + "\"}",
                call("getSystemVersion", null));
        // An unknown method on a known table gives no reply at all rather than an error reply, and
        // an unknown table does the same.
        assertNull(call("noSuchMethod", "{}"));
        List<String> replies = new ArrayList<>();
        BBRouteTable.call("NoSuchTable", "getSystemVersion", "{}", replies::add);
        assertEquals(0, replies.size());
    }
}
