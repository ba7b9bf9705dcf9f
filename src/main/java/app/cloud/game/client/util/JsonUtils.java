package app.cloud.game.client.util;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.cloud.game.client.log.AppLog;

/** JSON to objects with Gson. */
public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    /** The object the JSON gives; null for null, empty or malformed JSON. */
    @Nullable
    public static <T> T fromJson(@Nullable String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            AppLog.warn("JsonUtils", "bad json: " + e.getMessage());
            return null;
        }
    }
}
