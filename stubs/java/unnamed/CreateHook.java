package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for an outside hook that runs before the game activity is set up: it logs and returns.
 */
public final class CreateHook {

    private CreateHook() {
    }

    public static void beforeCreate(Activity activity) {
        Log.i("CreateHook", "beforeCreate " + activity.getClass().getName());
    }
}
