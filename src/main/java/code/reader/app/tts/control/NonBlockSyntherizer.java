/*
 * Runs every MySyntherizer call on its own HandlerThread, in the order the calls were posted, so
 * slow engine work stays off the caller's thread. Init is posted first from the constructor.
 * Because a single looper runs posted Runnables one at a time in order, any speak or setParams
 * posted before init finishes waits behind it. release is the only call that blocks the caller: it
 * waits until everything already posted and the engine release itself have run.
 */
package code.reader.app.tts.control;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Map;

/**
 * 与 MySyntherizer 相同的接口，但初始化和其它调用都在自己的 HandlerThread 上按顺序执行，
 * 不阻塞 UI 线程（release 除外）。初始化完成前的调用排在其后执行；投递的调用都返回 0。
 */
public class NonBlockSyntherizer extends MySyntherizer {

    private HandlerThread hThread;
    private Handler tHandler;

    public NonBlockSyntherizer(Context context, final InitConfig initConfig, Handler mainHandler) {
        super(context, mainHandler);
        // Each instance starts its own thread, and only release ends it.
        hThread = new HandlerThread("NonBlockSyntherizer-thread");
        hThread.start();
        tHandler = new Handler(hThread.getLooper());
        // The protected super constructor skipped init so that it could run here on the worker
        // thread instead of the caller's.
        runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                init(initConfig);
            }
        });
    }

    @Override
    public int speak(final String text, final String utteranceId) {
        runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                // The qualified NonBlockSyntherizer.super form reaches the parent's method from
                // inside the anonymous class. A plain speak() call would post this override again
                // instead of speaking.
                NonBlockSyntherizer.super.speak(text, utteranceId);
            }
        });
        // The engine has not run yet, so 0 is returned straight away and the engine's real code is
        // dropped.
        return 0;
    }

    @Override
    public int pause() {
        runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                NonBlockSyntherizer.super.pause();
            }
        });
        return 0;
    }

    @Override
    public int resume() {
        runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                NonBlockSyntherizer.super.resume();
            }
        });
        return 0;
    }

    @Override
    public int stop() {
        runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                NonBlockSyntherizer.super.stop();
            }
        });
        return 0;
    }

    @Override
    public void setParams(final Map<String, String> params) {
        runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                NonBlockSyntherizer.super.setParams(params);
            }
        });
    }

    /**
     * 等已投递的调用和释放执行完再返回，这样紧接着新建的实例拿到的是新的引擎。
     */
    @Override
    public void release() {
        runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                NonBlockSyntherizer.super.release();
            }
        });
        // quitSafely lets the messages already in the queue, including the release just posted,
        // run before the looper stops. Anything posted after this point is discarded.
        hThread.quitSafely();
        try {
            // Blocks until the worker thread has finished, so the engine singleton has been
            // released before a new instance calls getInstance.
            hThread.join();
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so callers higher up can still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
        }
    }

    private void runInHandlerThread(Runnable r) {
        tHandler.post(r);
    }
}
