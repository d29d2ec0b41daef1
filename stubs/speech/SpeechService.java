/*
 * Stand-in for the speech-recognition service that turns voice messages into text (an outside
 * engine no registry serves). It records what it was asked and, having no engine, answers that it
 * cannot recognise the audio.
 */
package speech;

import java.util.ArrayList;
import java.util.List;

public final class SpeechService {
    public interface Callback {
        void onResult(String text);

        void onError(String reason);
    }

    private static final SpeechService INSTANCE = new SpeechService();
    private final List<String> requests = new ArrayList<>();

    public static SpeechService getInstance() {
        return INSTANCE;
    }

    public synchronized void recognize(String audioUrl, String mimeType, Callback callback) {
        requests.add(audioUrl + " " + mimeType);
        callback.onError("no speech engine");
    }

    /** What it was asked, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }
}
