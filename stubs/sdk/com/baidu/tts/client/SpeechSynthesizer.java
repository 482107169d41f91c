// Stand-in for the speech SDK's synthesizer (com.baidu.tts.client.SpeechSynthesizer): a plain engine that makes
// no sound. speak queues the text; after initTts a worker thread reports each utterance in turn to the listener
// (synthesize start/finish, speech start, a few progress steps, speech finish) with the id it was given, taking
// time in proportion to the text's length and PARAM_SPEED. pause holds the queue, resume goes on, stop clears it.
package com.baidu.tts.client;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";

    /** Result codes: 0 done; an error otherwise. */
    private static final int ERROR_NOT_INIT = -1;
    private static final int ERROR_ARGUMENT = -2;

    private static final int PROGRESS_STEPS = 4;
    private static final long MS_PER_CHAR = 40;

    private static SpeechSynthesizer instance;

    private final Object lock = new Object();
    private final ArrayDeque<String[]> queue = new ArrayDeque<>(); // {text, utteranceId}
    private final Map<String, String> params = new HashMap<>();
    private SpeechSynthesizerListener listener = new SpeechSynthesizerListener() {
        public void onSynthesizeStart(String utteranceId) {}
        public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress, int engineType) {}
        public void onSynthesizeFinish(String utteranceId) {}
        public void onSpeechStart(String utteranceId) {}
        public void onSpeechProgressChanged(String utteranceId, int progress) {}
        public void onSpeechFinish(String utteranceId) {}
        public void onError(String utteranceId, SpeechError error) {}
    };
    private Thread worker;
    private boolean paused;
    private boolean released;
    private int generation; // goes up on stop, so the utterance being spoken is dropped

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    /**
     * The context is ignored in this stub, whereas the real SDK needs it before initTts to reach
     * its resources.
     */
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        synchronized (lock) {
            if (listener != null) this.listener = listener;
        }
    }

    public int setAppId(String appId) {
        return 0;
    }

    /**
     * The credentials are ignored and 0 is returned, whereas the real SDK uses the app id and keys
     * to authorize synthesis.
     */
    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setParam(String key, String value) {
        synchronized (lock) {
            params.put(key, value);
        }
        return 0;
    }

    public int initTts(TtsMode mode) {
        synchronized (lock) {
            if (released) return ERROR_NOT_INIT;
            if (worker == null) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        work();
                    }
                }, "speech-synthesizer");
                worker.setDaemon(true);
                worker.start();
            }
        }
        return 0;
    }

    public int speak(String text, String utteranceId) {
        if (text == null) return ERROR_ARGUMENT;
        synchronized (lock) {
            if (worker == null || released) return ERROR_NOT_INIT;
            queue.add(new String[]{text, utteranceId});
            lock.notifyAll();
        }
        return 0;
    }

    public int pause() {
        synchronized (lock) {
            paused = true;
            lock.notifyAll();
        }
        return 0;
    }

    public int resume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
        return 0;
    }

    public int stop() {
        synchronized (lock) {
            queue.clear();
            generation++;
            paused = false;
            lock.notifyAll();
        }
        return 0;
    }

    /** Ends the worker; the next getInstance() makes a new synthesizer. */
    public void release() {
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) instance = null;
        }
        synchronized (lock) {
            released = true;
            queue.clear();
            lock.notifyAll();
        }
    }

    private void work() {
        try {
            while (true) {
                String text;
                String id;
                int gen;
                long stepMs;
                synchronized (lock) {
                    while (!released && (paused || queue.isEmpty())) lock.wait();
                    if (released) return;
                    String[] utterance = queue.poll();
                    text = utterance[0];
                    id = utterance[1];
                    gen = generation;
                    stepMs = text.length() * MS_PER_CHAR * 5 / (speed() + 1) / PROGRESS_STEPS;
                    listener.onSynthesizeStart(id);
                    listener.onSynthesizeFinish(id);
                    listener.onSpeechStart(id);
                }
                boolean done = true;
                for (int step = 1; step <= PROGRESS_STEPS && done; step++) {
                    done = hold(gen, stepMs);
                    if (done) {
                        synchronized (lock) {
                            done = gen == generation && !released;
                            if (done) listener.onSpeechProgressChanged(id, text.length() * step / PROGRESS_STEPS);
                        }
                    }
                }
                synchronized (lock) {
                    if (done && gen == generation && !released) listener.onSpeechFinish(id);
                }
            }
        } catch (InterruptedException e) {
            // the worker ends
        }
    }

    /** Waits ms of speaking time (time paused does not count); false when stopped or released meanwhile. */
    private boolean hold(int gen, long ms) throws InterruptedException {
        synchronized (lock) {
            long left = ms;
            while (true) {
                if (released || gen != generation) return false;
                if (paused) {
                    lock.wait();
                    continue;
                }
                if (left <= 0) return true;
                long start = System.nanoTime();
                lock.wait(left);
                left -= (System.nanoTime() - start) / 1000000;
            }
        }
    }

    private int speed() {
        try {
            return Math.max(0, Integer.parseInt(params.get(PARAM_SPEED)));
        } catch (Exception e) {
            return 5;
        }
    }
}
