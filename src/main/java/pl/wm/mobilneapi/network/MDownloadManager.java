/*
 * start() enqueues a plain OkHttp request for the version's file and streams the body into a side
 * file next to the installed database. On the main thread it then swaps that file in and calls
 * MObjects.init. Progress, completion and failure all reach the listener through one main-thread
 * Handler, and a null listener simply drops them.
 */
package pl.wm.mobilneapi.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import pl.wm.mobilneapi.Configuration;
import pl.wm.mobilneapi.DatabaseHelper;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.network.callbacks.wrapers.MDbVersion;

/**
 * Downloads one version of the content database, reporting progress in percent, then puts it in
 * place of the installed file and reopens the content session. The listener is called on the
 * main thread.
 */
public class MDownloadManager {

    public interface MDownloadListener {
        void onComplete();

        void onProgress(int progress);

        void onFailed(String message);
    }

    private final MClient client;
    private final MDbVersion version;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The listener is read only inside Runnables on the main thread. Events that run while it is
     * null are dropped.
     */
    private MDownloadListener listener;

    MDownloadManager(MClient client, MDbVersion version) {
        this.client = client;
        this.version = version;
    }

    public MDownloadManager setListener(MDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        final Configuration conf = client.getConfiguration();
        final Context context = conf.getContext();
        final File target = new File(DatabaseHelper.getDbPath(context) + conf.getDatabaseName() + ".sqlite");
        // Writing to a separate file leaves the installed database untouched until the whole body
        // has arrived.
        final File download = new File(target.getPath() + ".download");
        Request request = new Request.Builder()
                .url(conf.getServerUrl() + "api/db/download/app/" + conf.getAppId() + "/version/" + version.version)
                .build();
        // This OkHttp callback runs off the main thread and does not go through Retrofit's
        // executor, so every listener call is posted to the main thread.
        client.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        failed("HTTP " + response.code());
                        response.close();
                        return;
                    }
                    long total = response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(download);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int reported = -1;
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // The percent is the share of bytes received so far. With a total of
                            // 2,000,000 and 8,192 done, it is 0. With an unknown length
                            // (contentLength -1), it stays 0. Posting only on a change keeps it to
                            // one event per percent step.
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != reported) {
                                reported = percent;
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onProgress(percent);
                                        }
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                        response.close();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // deleteDatabase removes the old file together with its SQLite side
                            // files (journal, WAL), so no stale journal is applied to the new
                            // file.
                            SQLiteDatabase.deleteDatabase(target);
                            if (!download.renameTo(target)) {
                                failed("Cannot install " + target);
                                return;
                            }
                            // This runs only after the rename, so it works on the newly installed
                            // file.
                            MObjects.init(context);
                            if (listener != null) {
                                listener.onComplete();
                            }
                        }
                    });
                } catch (IOException e) {
                    // A read or write failure closes the response and reports the message. The
                    // side file is overwritten by the next start.
                    response.close();
                    failed(e.getMessage());
                }
            }
        });
    }

    private void failed(final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(message);
                }
            }
        });
    }
}
