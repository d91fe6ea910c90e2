/*
 * Captures the map shown in a MapView, writes the image as a JPEG into the app's external cache
 * directory and passes both the bitmap and the path to a callback supplied by the caller.
 * requestSnapshot asks the map for a snapshot with this object as the listener, onSnapshotReady
 * receives the bitmap, and saveBitmap stores it. The pending flag and lastShotTime link these
 * steps and limit how often a capture can start.
 */
package com.ralvomex.zhipao.core.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/***
 * 地图截屏处理
 * 当前工具类方法包含：截取地图保存本地
 *
 */
public class MapSnapshotHelper implements BaiduMap.SnapshotReadyCallback {

    private Context context;

    private MapView mapView;

    private BaiduMap baiduMap;


    private long lastShotTime;
    private boolean pending;
    private SnapshotCallback callback;

    public MapSnapshotHelper(MapView mapView) {
        this.mapView = mapView;
        baiduMap = mapView.getMap();
        context = this.mapView.getContext();
    }


    /**
     * Creates the parent directories if they are missing and returns the file whether or not it
     * exists; saveBitmap deletes and recreates it in either case.
     */
    private File createImageFile(Context context) throws IOException {
        // Create an image file name
        File image = new File(getImagePath(context));
        Log.e("TAGTAGTAGTAG", "getImageFile: file= " + image.getAbsolutePath());
        if (!image.getParentFile().exists()) {
            if (image.getParentFile().mkdirs())
                image.createNewFile();
        }

        return image;
    }


    /**
     * Always writes to the same file, replacing the previous image at quality 100; returns its
     * absolute path, or null when context or bitmap is null or any step throws.
     */
    private String saveBitmap(Context context, Bitmap bitmap) {
        if (context != null && bitmap != null) {
            try {
                File file = createImageFile(context);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                return file.getAbsolutePath();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private String getImagePath(Context context) {
        File file = new File(context.getExternalCacheDir(), "share_img1.jpg");
        return file.getAbsolutePath();
    }


    /**
     * Drops the request silently when there is no map or isThrottled returns true; otherwise it
     * marks a snapshot as pending and stores the callback for onSnapshotReady.
     */
    public void requestSnapshot(SnapshotCallback callback) {
        if(baiduMap==null){
            return;
        }
        if (isThrottled()) {


            return;
        }
        pending = true;
        baiduMap.snapshot(this);
        this.callback = callback;
    }

    /**
     * Has side effects: once more than 15000 ms of uptime have passed since lastShotTime, it
     * restarts the window and clears pending. For example, a request at 20000 ms starts a capture;
     * a second request at 25000 ms, while the first is still pending, is refused; a request at
     * 36000 ms is allowed, because 16000 > 15000.
     */
    public boolean isThrottled() {
        long now = SystemClock.uptimeMillis();
        if (now - lastShotTime > 15*1000) {
            lastShotTime = now;
            pending = false;
        }

        return pending;
    }


    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        if (pending) {
            // Returns with pending still set, so further requests stay refused until the 15-second
            // window ends.
            if (mapView == null || bitmap == null) {


                return;
            }
            pending = false;
            // Saves the image only when a callback is set, and the callback still runs when saving
            // fails, receiving a null path.
            if (callback != null) {

                //存储到本地

                String path = saveBitmap(context, bitmap);
                //回调获取路径
                callback.onImageSaved(bitmap, path);

            }
        }
    }


    public interface SnapshotCallback {
        void onImageSaved(Bitmap bitmap, String path);
    }
}
