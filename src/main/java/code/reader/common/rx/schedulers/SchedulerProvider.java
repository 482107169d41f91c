/*
 * Provides RxJava schedulers through one lazily created shared instance. applySchedulers combines
 * them so work runs on the io pool and results arrive on the Android main thread.
 */
package code.reader.common.rx.schedulers;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 线程调度：io线程执行，主线程回调
 */
public class SchedulerProvider {

    private static SchedulerProvider instance;

    private SchedulerProvider() {
    }

    public static synchronized SchedulerProvider getInstance() {
        if (instance == null) {
            instance = new SchedulerProvider();
        }
        return instance;
    }

    public Scheduler io() {
        return Schedulers.io();
    }

    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }

    public <T> ObservableTransformer<T, T> applySchedulers() {
        // Use with compose(...). Subscription work runs on io(), and every emission, error and
        // completion is delivered on the main thread.
        return upstream -> upstream.subscribeOn(io()).observeOn(ui());
    }
}
