package testsupport;

import android.content.Context;

import com.fenvelio.immersivemode.ImmersiveActivity;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.ui.TermsActivityObservable;
import com.velteno.libterms.ui.TermsObservable;
import com.velteno.termsunityplugin.AgeVerificationCallbackIdentifier;
import com.velteno.termsunityplugin.TermsUnity;

import org.robolectric.Robolectric;

/**
 * The game as Android and Unity's scripts start it.
 */
public final class Game {

    private Game() {
    }

    /**
     * Launches the game, with no terms sessions or screens of earlier tests still observing.
     */
    public static ImmersiveActivity start() {
        TermsActivityObservable.getInstance().removeAllObservers();
        TermsObservable.getInstance().removeAllObservers();
        return Robolectric.buildActivity(ImmersiveActivity.class).setup().get();
    }

    /**
     * A TermsUnity with every callback registered for the object "Terms", the id's name as method.
     */
    public static TermsUnity unity(ImmersiveActivity game) {
        TermsUnity unity = new TermsUnity(game);
        for (AgeVerificationCallbackIdentifier id : AgeVerificationCallbackIdentifier.values()) {
            unity.registerForTermsNotification(id.ordinal(), "Terms", id.name());
        }
        return unity;
    }

    /**
     * @return the terms state as the next session would load it.
     */
    public static SharedData stored(Context context) {
        SharedData sharedData = new SharedData(context);
        sharedData.loadStoredConfig();
        return sharedData;
    }
}
