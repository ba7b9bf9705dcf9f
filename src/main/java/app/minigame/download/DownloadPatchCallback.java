/*
 * Callback object that MiniDownloadHandler builds and passes to PatchDownloadTask.start whenever
 * it begins a patch download.
 */
package app.minigame.download;

import app.cloud.play.core.service.patch.download.PatchCallback;

public final class DownloadPatchCallback implements PatchCallback {
    public DownloadPatchCallback(MiniDownloadManager.MiniDownloadHandler handler) {

    }
}
