// Stand-in for AndroidVideoCache (com.danikula:videocache), which no registry here serves:
// only the members the app calls. Instead of a local proxy it hands out the original URL while a
// video is not cached yet and downloads it into the cache in the background; once the file is
// complete, getProxyUrl answers with a file:// URL of the cached copy. At most maxCacheFilesCount
// files are kept; the least recently used go first.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";
    private static final String TEMP_SUFFIX = ".download";

    private final File cacheRoot;
    private final int maxCacheFilesCount;
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Set<String> downloading = new HashSet<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "video-cache");
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpProxyCacheServer(File cacheRoot, int maxCacheFilesCount) {
        this.cacheRoot = cacheRoot;
        this.maxCacheFilesCount = maxCacheFilesCount;
    }

    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        // Downloading starts as soon as the URL is asked for, and the whole file is fetched. The
        // library instead caches only what the player reads through its local proxy, while it
        // plays.
        startCaching(url);
        return url;
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(url, list);
            }
            list.add(cacheListener);
        }
    }

    private File getCacheFile(String url) {
        String name = md5(url);
        int slash = url.lastIndexOf('/');
        int dot = url.lastIndexOf('.');
        if (dot > slash && url.length() - dot <= 5) {
            name += url.substring(dot);
        }
        return new File(cacheRoot, name);
    }

    private void startCaching(final String url) {
        synchronized (downloading) {
            if (!downloading.add(url)) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url);
                } finally {
                    synchronized (downloading) {
                        downloading.remove(url);
                    }
                }
            }
        });
    }

    private void download(String url) {
        File file = getCacheFile(url);
        File temp = new File(file.getPath() + TEMP_SUFFIX);
        HttpURLConnection connection = null;
        try {
            cacheRoot.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercents = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (length > 0) {
                        int percents = (int) (done * 100 / length);
                        if (percents != lastPercents && percents < 100) {
                            lastPercents = percents;
                            notifyListeners(temp, url, percents);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp + " to " + file);
            }
            notifyListeners(file, url, 100);
            trimCache();
        } catch (IOException e) {
            Log.w(TAG, "caching " + url + " failed: " + e);
            temp.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void notifyListeners(final File cacheFile, final String url, final int percents) {
        final List<CacheListener> list;
        synchronized (listeners) {
            List<CacheListener> registered = listeners.get(url);
            if (registered == null) {
                return;
            }
            list = new ArrayList<>(registered);
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CacheListener listener : list) {
                    listener.onCacheAvailable(cacheFile, url, percents);
                }
            }
        });
    }

    private void trimCache() {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        List<File> complete = new ArrayList<>();
        for (File f : files) {
            if (f.isFile() && !f.getName().endsWith(TEMP_SUFFIX)) {
                complete.add(f);
            }
        }
        File[] sorted = complete.toArray(new File[0]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < sorted.length - maxCacheFilesCount; i++) {
            sorted[i].delete();
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {

        private final File cacheRoot;
        /**
         * Here a new cache has no limit at all unless maxCacheFilesCount is set. The library's
         * default cache is capped at 512 MB in total, with the least recently used files removed
         * first.
         */
        private int maxCacheFilesCount = Integer.MAX_VALUE;

        public Builder(Context context) {
            File base = context.getExternalCacheDir();
            if (base == null) {
                base = context.getCacheDir();
            }
            cacheRoot = new File(base, "video-cache");
        }

        public Builder maxCacheFilesCount(int count) {
            maxCacheFilesCount = count;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot, maxCacheFilesCount);
        }
    }
}
