// Stand-in for AndroidVideoCache (com.danikula:videocache), which no registry here serves:
// only the members the app calls.
package com.danikula.videocache;

import java.io.File;

/**
 * Told, on the main thread, how much of a URL's video is in the cache so far.
 */
public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
