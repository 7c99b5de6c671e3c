package com.um.player.hd;

import android.app.DownloadManager;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's download service, part two: Robolectric's DownloadManager only records requests, so
 * the downloaded file's URI is answered as Android 3.x did, with its file:// destination.
 */
@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {

    @Implementation
    protected Uri getUriForDownloadedFile(long id) {
        DownloadManager.Request request = getRequest(id);
        return request == null ? null : shadowOf(request).getDestination();
    }
}
