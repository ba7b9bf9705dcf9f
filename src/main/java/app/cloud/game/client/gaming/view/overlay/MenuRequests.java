package app.cloud.game.client.gaming.view.overlay;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

/** What the menu asks for on the event bus; the one who answers calls the callback on the main thread. */
public final class MenuRequests {
    private MenuRequests() {
    }

    public static final class UserInfoRequest {
        public final SimpleHttp.Callback<UserInfoResponse> callback;

        public UserInfoRequest(SimpleHttp.Callback<UserInfoResponse> callback) {
            this.callback = callback;
        }
    }

    public static final class TrialRemainRequest {
        public final SimpleHttp.Callback<TrialGameRemainResp> callback;

        public TrialRemainRequest(SimpleHttp.Callback<TrialGameRemainResp> callback) {
            this.callback = callback;
        }
    }
}
