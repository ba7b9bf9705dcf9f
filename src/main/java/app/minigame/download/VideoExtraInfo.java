package app.minigame.download;

/** Extra facts about a VideoData clip; nothing reads a member of it yet. */
public final class VideoExtraInfo {
}
