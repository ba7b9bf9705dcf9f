package gaming.state;

import androidx.lifecycle.MutableLiveData;

import com.netease.android.cloud.push.data.DataGamesPlaying;

/** What the user is playing now, as the server last pushed it. */
public final class PlayingState {
    public final MutableLiveData<DataGamesPlaying> gamesPlaying = new MutableLiveData<>();
}
