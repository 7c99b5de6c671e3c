package com.um.player.hd;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.um.player.codecs.UMCodecsInfo;
import com.um.player.hd.data.BitmapCache;
import com.um.player.hd.data.UMVideoManager;
import com.um.player.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android would play, shared by the tests and the start: mounted storage,
 * the phone-state permission granted as at install, the network, a MediaInfo for each video, the
 * video surface, the download service, and the stub server. AsyncTasks queue here and run when the
 * host settles, so a test can act while one is pending.
 */
public class Host {

    /** One storage folder for the whole run, since IConstants reads it once. */
    public static final File STORAGE = createStorage();

    private static final Deque<Runnable> background = new ArrayDeque<>();
    private static long nextDownload;
    private static StubServer server;

    private static File createStorage() {
        try {
            return Files.createTempDirectory("sdcard").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh device: empty storage, no videos known, the network as given. */
    public static void setUp(boolean network) {
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File f : STORAGE.listFiles()) {
            delete(f);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        setNetwork(network);
        background.clear();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        UMVideoManager.getDefault().clealAllData();
        BitmapCache.clear();
        ShadowDownloadManager.reset();
        nextDownload = 0;
    }

    public static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** Copies the videos, with their subfolders, into storage as a folder of the same name; returns that folder. */
    public static File addVideos(File source) throws IOException {
        return copy(source, new File(STORAGE, source.getName()));
    }

    private static File copy(File source, File dir) throws IOException {
        dir.mkdirs();
        for (File f : source.listFiles()) {
            if (f.isDirectory()) {
                copy(f, new File(dir, f.getName()));
            } else {
                addVideo(f, dir, f.getName());
            }
        }
        return dir;
    }

    /** Copies one file into dir, and tells the media player its duration as UMCodecsInfo reads it. */
    public static File addVideo(File source, File dir, String name) throws IOException {
        dir.mkdirs();
        File target = new File(dir, name);
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        UMCodecsInfo.setDataSouece(target.getAbsolutePath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(target.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(UMCodecsInfo.getDuration(), 0));
        UMCodecsInfo.release();
        return target;
    }

    /** Runs pending AsyncTasks and main-thread work until nothing is left to do now. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!background.isEmpty()) {
            background.poll().run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets time pass on the main thread, settling as it goes. */
    public static void pass(long millis) {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller;
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return start(cls, next);
    }

    /** The video surface comes up, as the window system would make it. */
    public static void createSurface(Activity activity) {
        SurfaceView view = (SurfaceView) activity.findViewById(R.id.videoview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        settle();
    }

    /**
     * The download service: fetches each new request's URI, writes it to its destination, marks it
     * successful and sends ACTION_DOWNLOAD_COMPLETE. Returns how many it completed.
     */
    public static int completeDownloads() throws IOException {
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        int done = 0;
        DownloadManager.Request request;
        while ((request = shadow.getRequest(nextDownload)) != null) {
            File target = new File(shadowOf(request).getDestination().getPath());
            target.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
                    OutputStream out = Files.newOutputStream(target.toPath())) {
                in.transferTo(out);
            }
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, nextDownload));
            nextDownload++;
            done++;
            settle();
        }
        return done;
    }

    /** The stub server on port 80, answering from folder. */
    public static void startServer(File folder) throws IOException {
        stopServer();
        server = new StubServer(folder, 80);
        server.start();
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The page of the library that is on screen. */
    public static GridView currentPage(Activity library) {
        ViewPager pager = (ViewPager) library.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (GridView) pager.getChildAt(i).findViewById(R.id.gridview);
            }
        }
        return null;
    }

    /** The texts a person sees on a screen, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // of a pager's pages, only the one on screen
                if (!(group instanceof ViewPager) || group.getChildAt(i).getLeft() == group.getScrollX()) {
                    out.addAll(texts(group.getChildAt(i)));
                }
            }
        }
        return out;
    }

    public static File resource(String name) {
        return new File("src/test/resources", name);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
