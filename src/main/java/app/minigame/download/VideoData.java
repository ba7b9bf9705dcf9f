/*
 * Holds one video's URL and size, which Gson maps from the "url" and "size" keys. saveGallery,
 * isTip and extraInfo are transient, so Gson skips them. isValid accepts only a non-empty URL
 * together with a positive size.
 */
package app.minigame.download;

import com.google.gson.annotations.SerializedName;

/**
 * 视频数据
 */
public final class VideoData {
    @SerializedName("url")
    public final String url;

    @SerializedName("size")
    public final long size;

    public transient boolean saveGallery;

    public transient boolean isTip;

    public transient VideoExtraInfo extraInfo;

    /**
     * The no-argument form gives saveGallery true and isTip false.
     */
    public VideoData() {
        this(null, 0, true, false);
    }

    public VideoData(String url, long size, boolean saveGallery, boolean isTip) {
        this.url = url;
        this.size = size;
        this.saveGallery = saveGallery;
        this.isTip = isTip;
    }

    public final boolean isValid() {
        CharSequence charSequence = url;
        boolean isEmpty = charSequence == null || charSequence.length() == 0;
        return !isEmpty && size > 0;
    }

    @Override
    public String toString() {
        return "VideoData(url=" + url + ", size=" + size + ", saveGallery=" + saveGallery + ", isTip=" + isTip + ')';
    }
}
