// Stands in for the push channel (a host): a message the server pushes while a game is played
// arrives here as JSON and goes on the event bus as the popup it describes.
package stub.push;

import com.netease.android.cloud.push.data.ResponsePlayingPopupTime;

import app.cloud.game.client.notify.NotifyCenter;
import app.cloud.game.client.util.JsonUtils;

public final class PushChannel {
    private PushChannel() {
    }

    public static void receive(String json) {
        ResponsePlayingPopupTime popup = JsonUtils.fromJson(json, ResponsePlayingPopupTime.class);
        if (popup != null) {
            NotifyCenter.instance.post(popup);
        }
    }
}
