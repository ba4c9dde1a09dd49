package testsupport;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the game received through the Unity stand-in.
 */
public final class Unity {

    private Unity() {
    }

    /**
     * @return the messages sent so far, each as "object method message".
     */
    public static List<String> messages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
