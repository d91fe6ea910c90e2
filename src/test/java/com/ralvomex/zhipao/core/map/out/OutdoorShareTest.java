/*
 * Checks sharing from the outdoor result screen to WeChat through ShareSDK. A RecordingWechat is
 * placed in ShareSDK's platform table by reflection, so the app's share reaches it. It wraps the
 * listener the app sets and keeps the result map passed to completion. The test opens the result
 * screen with a given distance, time, calories and two route points, clicks share and then the
 * sheet's WeChat entry. It waits on a latch for completion, then checks the title, the text, the
 * URL parameters and the saved map image.
 */
package com.ralvomex.zhipao.core.map.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.run.SportResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/** An outdoor result shared to WeChat with a snapshot of the route map. */
@RunWith(RobolectricTestRunner.class)
public class OutdoorShareTest {

    @Test
    public void shareReachesThePlatformWithTheResultAndTheMapImage() throws Exception {
        RecordingWechat wechat = new RecordingWechat();
        installPlatform(wechat);
        // Worked: 900 s is 15 min, and 2.5 km in a quarter hour is 10.0 km/h; these are the
        // figures the share text is checked against.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutdoorSportResultActivity.class)
                .putExtra("distance", 2.5).putExtra("timeLength", 900L).putExtra("calori", 168.3)
                .putParcelableArrayListExtra("points", new ArrayList<>(Arrays.asList(
                        new LatLng(39.9, 116.4), new LatLng(39.92, 116.4))));
        OutdoorSportResultActivity result = Robolectric.buildActivity(OutdoorSportResultActivity.class, intent).setup().get();
        idle();

        result.findViewById(R.id.outdoor_share_tv).performClick();
        // The share sheet is the latest dialog shown; its WeChat entry starts the share.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.wechat).performClick();
        idle(); // the map snapshot, then the share
        // The test waits up to 5 s on the latch for completion instead of asserting at once.
        assertTrue(wechat.done.await(5, TimeUnit.SECONDS));

        Map<String, Object> shared = wechat.shared;
        assertEquals("ZhiPao", shared.get("title"));
        assertEquals(result.getString(R.string.share_content, "15min ", "2.50km", "168.3", "10.0km/h"), shared.get("text"));
        String url = (String) shared.get("url");
        // The dis and cal values pass through SportResultActivity.encodeShareParam, and each must
        // be followed by &, so neither is the last parameter.
        assertTrue(url, url.startsWith("http://treadmill.example/Sport/share_i.html?uid="));
        assertTrue(url, url.contains("&dis=" + SportResultActivity.encodeShareParam("2.50") + "&"));
        assertTrue(url, url.contains("&cal=" + SportResultActivity.encodeShareParam("168.3") + "&"));
        File image = new File((String) shared.get("imagePath"));
        // The route snapshot is saved to a file named share_img1.jpg, which must not be empty.
        assertEquals("share_img1.jpg", image.getName());
        assertTrue(image.length() > 0);
    }

    /** The WeChat platform, keeping what the app's share listener is handed. */
    static class RecordingWechat extends Wechat {
        /**
         * Counted down once, when a completion has been recorded.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * volatile, so the test thread sees the map written by whichever thread calls onComplete.
         */
        volatile HashMap<String, Object> shared;

        @Override
        public void setPlatformActionListener(final PlatformActionListener app) {
            super.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                    // The map is stored before the app's listener runs and before the latch opens,
                    // so it is set by the time await returns.
                    shared = res;
                    app.onComplete(platform, action, res);
                    done.countDown();
                }

                @Override
                public void onError(Platform platform, int action, Throwable t) {
                    // Errors and cancels are only passed on; they leave the latch closed, so the
                    // test then fails on its 5 s wait.
                    app.onError(platform, action, t);
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    app.onCancel(platform, action);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private static void installPlatform(Platform platform) throws Exception {
        Field field = ShareSDK.class.getDeclaredField("platforms");
        field.setAccessible(true);
        ((Map<String, Platform>) field.get(null)).put(platform.getName(), platform);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
