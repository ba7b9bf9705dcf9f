package app.cloud.play.core.service.patch.download;

/**
 * Handed to {@link PatchDownloadTask#start} by whoever starts the patch download. Its one
 * implementation overrides nothing, so it declares no calls.
 */
public interface PatchCallback {
}
