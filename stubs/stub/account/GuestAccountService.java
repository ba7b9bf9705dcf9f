// Stands in for the app's sign-in (an account host that no registry serves): the device is signed
// in as a guest whose user id is made on first use and kept in the "account" preferences.
package stub.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import app.cloud.game.client.service.plugin.api.IAccountService;

public final class GuestAccountService implements IAccountService {
    private final SharedPreferences prefs;

    public GuestAccountService(Context context) {
        prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized String getUserId() {
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }
}
