/*
 * Sets up the Universal Image Loader singleton and fills its disk cache with pictures bundled in
 * the app's assets. init builds the loader configuration and, when Versions reports that the
 * assets hold the newest database, calls initWithAssetsPhotos. That method picks between a
 * pictures.zip asset and a pictures asset folder and runs the matching copy in a background
 * CopyTask. Both copy paths stream each file into the disk cache through copyFile, keyed by its
 * URL-decoded name. displayImageOptions and getPath are separate helpers.
 */
package pl.wm.mobilneapi.ui.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import pl.wm.mobilneapi.Configuration;
import pl.wm.mobilneapi.util.Versions;

@SuppressWarnings("deprecation")
public class MImageConfiguration {
    public static void init(Context context, final Configuration conf){
        // The defaults only turn on disk caching, so memory caching follows the library default.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();

        // One download thread with LIFO order loads the most recently requested image first.
        // Screen dimensions bound images written to disk, and connect and read timeouts are 30 *
        // 1000 = 30,000 ms each.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheExtraOptions(MHelper.screenHeight(context), MHelper.screenWidth(context), null)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .threadPoolSize(1)
                .imageDownloader(new BaseImageDownloader(context, 30 * 1000, 30 * 1000))
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        // The loader must be initialized before initWithAssetsPhotos, which reads its disk cache.
        ImageLoader.getInstance().init(config);

        if (Versions.isNewestVersionInAssets(conf.getDatabaseVersion(), conf.getDatabaseName())) {
            initWithAssetsPhotos(context);
        }
    }

    public static void initWithAssetsPhotos(Context context) {
        final DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        boolean zipFile = false;
        try {
            // Opening and closing at once only checks whether the zip asset exists. An IOException
            // leaves zipFile false and selects the folder copy.
            context.getResources().getAssets().open("pictures.zip").close();
            zipFile = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (zipFile) {
            new CopyTask(context, diskCache) {
                @Override
                protected void copy(Context context, DiskCache diskCache) {
                    copyZipAssets(context, diskCache);
                }
            }.execute();
        } else {
            new CopyTask(context, diskCache) {
                @Override
                protected void copy(Context context, DiskCache diskCache) {
                    copyAssets(context, diskCache);
                }
            }.execute();
        }
    }

    /**
     * Runs a copy routine off the main thread. isCopying is static and shared by all tasks, so a
     * task that starts while another is copying skips its copy instead of waiting.
     */
    private abstract static class CopyTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private DiskCache diskCache;
        private static boolean isCopying = false;

        public CopyTask(Context context, DiskCache diskCache) {
            this.context = context;
            this.diskCache = diskCache;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!isCopying) {
                isCopying = true;
                copy(context, diskCache);
                isCopying = false;
            }
            return null;
        }

        protected abstract void copy(Context context, DiskCache diskCache);
    }

    /**
     * The given drawable is shown for an empty URI, on failure and while loading. Images are
     * cached on disk but not in memory. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888,
     * and resetting the view keeps a reused view from showing its old image.
     */
    public static DisplayImageOptions displayImageOptions(int drawable) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .showImageOnLoading(drawable)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * From API 17 the path comes from ApplicationInfo.dataDir, and older versions build the
     * conventional /data/data/<package>/ form. Both results end with a slash.
     */
    public static String getPath(Context context) {
        String path;
        if (Build.VERSION.SDK_INT >=17) {
            path = context.getApplicationInfo().dataDir + "/";
        } else {
            path = "/data/data/" + context.getPackageName() + "/";
        }
        return path;
    }

    /**
     * Copies the pictures.zip asset into the app's data directory 1,024 bytes at a time, flushing
     * after each chunk. An IOException is printed and ends the copy.
     */
    public static void copyZip(Context context) {
        OutputStream databaseOutputFile;
        InputStream databaseInputFile = null;
        final int BUFFER = 1024;
        byte[] buffer = new byte[BUFFER];
        int length;
        try {
            databaseInputFile = context.getAssets().open("pictures.zip");
            databaseOutputFile = new FileOutputStream(getPath(context) + "/" + "pictures" + ".zip");
            // read returns -1 at end of stream, so the loop stops there.
            while ((length = databaseInputFile.read(buffer)) > 0) {
                databaseOutputFile.write(buffer, 0, length);
                databaseOutputFile.flush();
            }
            databaseInputFile.close();
            databaseOutputFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The zip is first copied to a file because ZipFile opens a path, not an asset stream. If that
     * file can't be opened, nothing is copied.
     */
    private static void copyZipAssets(Context context, DiskCache diskCache) {
        copyZip(context);

        ZipFile zipFile = null;
        Enumeration entries = null;
        try {
            zipFile = new ZipFile(getPath(context) + File.separator + "pictures" + ".zip");
            entries = zipFile.entries();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        while (entries.hasMoreElements()) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            InputStream in = null;
            boolean out_ = false;
            OutputStream out = null;
            try {
                in = zipFile.getInputStream(entry);
                // Entry names are URL-decoded before use as cache keys, so "a%20b.jpg" is stored
                // under "a b.jpg".
                String file_name = URLDecoder.decode(entry.getName(), "UTF-8");
                copyFile(in, diskCache, file_name);
            } catch (IOException ignored) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (out_) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        try {
            // The archive is closed only after every entry has been processed.
            zipFile.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Copies each file in the pictures asset folder into the disk cache, keyed by its URL-decoded
     * file name.
     */
    private static void copyAssets(Context context, DiskCache diskCache) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("pictures");
        } catch (IOException ignored) {
        }
        for (String filename : files) {
            InputStream in = null;
            boolean out_ = false;
            OutputStream out = null;
            try {
                in = assetManager.open("pictures" + "/" + filename);
                String file_name = URLDecoder.decode(filename, "UTF-8");
                copyFile(in, diskCache, file_name);
            } catch (IOException ignored) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (out_) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }


    /**
     * The listener returns true for every chunk, so the save never stops early.
     */
    private static void copyFile(InputStream in, DiskCache diskCache, String fileName) throws IOException {
        diskCache.save(fileName, in, new IoUtils.CopyListener() {
            @Override
            public boolean onBytesCopied(int current, int total) {
                return true;
            }
        });
    }

}
