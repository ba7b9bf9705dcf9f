package com.netease.android.cloudgame.gaming.net;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.network.SimpleHttp;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.game.client.network.ApiUrl;
import gaming.rtc.stats.GamingRuntime;

/**
 * The player's settings for the running game, kept on the server at /api/v2/common_settings: the
 * first answer is kept and handed to later askers.
 */
public class CommonSettings {
    @Nullable
    private CommonSettingResponse settings;

    public void requestSettings(GamingRuntime runtime, SimpleHttp.Callback<CommonSettingResponse> callback) {
        if (settings != null) {
            callback.onSuccess(settings);
            return;
        }
        SimpleHttp.JsonRequest.send(new SimpleHttp.JsonRequest<CommonSettingResponse>(
                ApiUrl.format("/api/v2/common_settings?game_code=%s", runtime.getRequest().gameCode)) {
            {
                onSuccess = response -> {
                    settings = response;
                    callback.onSuccess(response);
                };
            }
        });
    }

    /** Keeps whether the network state shows; a choice of the player's is also saved on the server. */
    public void setShowNetwork(GamingRuntime runtime, boolean show, boolean fromUser) {
        if (settings != null) {
            settings.showNetwork = show;
        }
        if (!fromUser) {
            return;
        }
        SimpleHttp.JsonRequest<SimpleHttp.Response> request = new SimpleHttp.JsonRequest<>(ApiUrl.format("/api/v2/common_settings"));
        try {
            request.body = new JSONObject().put("game_code", runtime.getRequest().gameCode).put("showNetwork", show).toString();
        } catch (JSONException ignored) {
        }
        SimpleHttp.JsonRequest.send(request);
    }
}
