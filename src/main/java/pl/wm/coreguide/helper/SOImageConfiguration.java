/*
 * Sets up the Universal Image Loader singleton and builds display option sets for it. init has to
 * run before images are shown through ImageLoader. The option factories share a placeholder
 * drawable for empty or failed loads, disk caching and RGB_565 bitmaps. They differ in memory
 * caching, loading placeholder, fade-in and rounded corners.
 */
package pl.wm.coreguide.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class SOImageConfiguration {
    static public void init(Context context) {
        // Default options, used when a display call gives none, enable only disk caching: no
        // placeholders and no memory caching.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();


        // A single worker thread at priority NORM_PRIORITY - 2 (5 - 2 = 3) loads one image at a
        // time. LIFO serves the most recent request first. The memory cache holds 2 MB and evicts
        // by usage frequency. The disk cache keeps up to 200 files named by MD5 hash, and
        // downloads go through AuthImageDownloader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheFileCount(200)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2 Mb
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .threadPoolSize(1)
                .imageDownloader(new AuthImageDownloader(context, 5000, 20000))
                .defaultDisplayImageOptions(options)
                .build();
        // The library applies only the first init on its singleton unless it is destroyed first.
        // Calling this again does not swap the configuration.
        ImageLoader.getInstance().init(config);
    }

    // warning! default settings
    static public DisplayImageOptions displayImageOptions(final int drawableID) {
        // Returns exactly the instantDisplayImageOptions set, so changing that method changes this
        // one too.
        return instantDisplayImageOptions(drawableID);
    }

    static public DisplayImageOptions instantDisplayImageOptions(final int drawableID) {
        // The placeholder is shown while loading, when the URI is empty and when loading fails.
        // resetViewBeforeLoading clears the previous image of a reused view.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(drawableID)
                .showImageOnFail(drawableID)
                .showImageOnLoading(drawableID)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

    static public DisplayImageOptions questAnswerOptions(final int drawableID) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(drawableID)
                .showImageOnFail(drawableID)
                .showImageOnLoading(drawableID)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300, true, true, true))
                .resetViewBeforeLoading(true)
                .build();
    }

    static public DisplayImageOptions homeMenuImageOptions(final int drawableID) {
        // Caches in memory but sets no loading placeholder. With reset on, the view shows no image
        // until the load finishes or fails.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(drawableID)
                .showImageOnFail(drawableID)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

    static public DisplayImageOptions fadeInOptions(final int drawableID, final int duration) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(drawableID)
                .showImageOnFail(drawableID)
                .showImageOnLoading(drawableID)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(duration, true, false, false))
                .resetViewBeforeLoading(true)
                .build();
    }

    static public DisplayImageOptions fadeInOptions(final int drawableID) {
        // Uses a 500 ms fade.
        return fadeInOptions(drawableID, 500);
    }

    static public DisplayImageOptions memCache(final int drawableID) {
        // Adds memory caching to a 500 ms network-only fade. resetViewBeforeLoading is false here,
        // unlike the other sets.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(drawableID)
                .showImageOnFail(drawableID)
                .showImageOnLoading(drawableID)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(500, true, false, false))
                .resetViewBeforeLoading(false)
                .build();
    }

    /**
     * RoundedBitmapDisplayer rounds the corners with radius r in pixels. It takes the place of any
     * fade, and no loading placeholder is set.
     */
    static public DisplayImageOptions roudedDisplayer(final int drawableID, final int r) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(drawableID)
                .showImageOnFail(drawableID)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(r))
                .resetViewBeforeLoading(true)
                .build();
    }
}
