package androidkun.com.versionupdatelibrary.b;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the version-update library's downloader (androidkun.com.versionupdatelibrary, obfuscated b.d), called as
 * {@code d.a().a(ctx).b(url).c(version).a(icon).b(icon).a(appName).b()}: a() = new builder, a(Context), b(String) =
 * the file's URL, c(String) = the version, a(int)/b(int) = notification icons, a(String) = the app's name,
 * b() = start. The download runs on a worker thread into the app's Downloads folder as "&lt;name&gt;_&lt;version&gt;.apk", and
 * reports with broadcasts carrying the b_2 record as extra "FileBean": "ACTION_START", "ACTION_REFRESH" (progress),
 * "ACTION_FININSHED" (sic), and "ACTION_PAUSE" when it stops on an error. This stand-in shows no notification, so
 * the icons are not used.
 */
public class d {

    private Context context;
    private String url;
    private String version;
    private String name;

    public static d a() {
        return new d();
    }

    public d a(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return this;
    }

    public d b(String url) {
        this.url = url;
        return this;
    }

    public d c(String version) {
        this.version = version;
        return this;
    }

    public d a(int icon) {
        return this;
    }

    public d b(int icon) {
        return this;
    }

    public d a(String name) {
        this.name = name;
        return this;
    }

    public void b() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final b_2 bean = new b_2();
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(mainHandler, "ACTION_START", bean);
                try {
                    download(mainHandler, bean);
                    send(mainHandler, "ACTION_FININSHED", bean);
                } catch (IOException e) {
                    e.printStackTrace();
                    send(mainHandler, "ACTION_PAUSE", bean);
                }
            }
        }, "version-update").start();
    }

    private void download(Handler mainHandler, b_2 bean) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        File file = new File(dir, name + "_" + version + ".apk");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            bean.setLength(connection.getContentLength());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    bean.setFinished(done);
                    // 进度最多每 200 ms 通知一次
                    if (SystemClock.uptimeMillis() - lastReport >= 200) {
                        lastReport = SystemClock.uptimeMillis();
                        send(mainHandler, "ACTION_REFRESH", bean);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void send(Handler mainHandler, String action, b_2 bean) {
        final Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        // 发送当时的进度副本，下载线程接着改的是原件
        b_2 copy = new b_2();
        copy.setLength(bean.d());
        copy.setFinished(bean.e());
        intent.putExtra("FileBean", copy);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
