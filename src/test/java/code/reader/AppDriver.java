package code.reader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;
import code.reader.app.HomeActivity;
import code.reader.app.SelectGenderActivity;
import code.reader.app.SplashActivity;

/**
 * Runs the app under Robolectric the way Android does: the Application, the launcher activity of the
 * manifest, then every activity the app starts, on a back stack (singleTask and singleTop reuse an
 * existing instance through onNewIntent), with results handed back to the caller when an activity
 * finishes. Background threads post to the paused main looper, so the driver idles it in a bounded loop.
 */
public class AppDriver {

    public final Application app = RuntimeEnvironment.getApplication();
    public final BookServer server = BookServer.start();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static AppDriver last;

    /**
     * Each test is a fresh start of the app, but Robolectric keeps the app's static singletons across
     * tests: the ones that hold the last test's Application, files or work in progress start afresh.
     */
    public AppDriver() {
        // The last test's activities end, as they do when the app's process ends; left alive, their
        // views would still lay out and load images on this test's main looper.
        if (last != null) {
            last.close();
        }
        last = this;
        com.bumptech.glide.Glide.tearDown();
        code.reader.common.download.BookDownloadCaches.DOWNLOADINGBOOK.clear();
        try {
            for (Object[] f : new Object[][]{{code.reader.common.db.ReaderDB.class, "instance"},
                    {code.reader.app.tts.BDTtsUtils.class, "bDTtsUtils"}, {code.reader.app.tts.util.Auth.class, "instance"}}) {
                java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        ((code.reader.common.base.TApplication) app).initApplication();
    }

    /** From the start: a first launch, 男 chosen on the preference page as a user would, the home screen. */
    public static AppDriver home() {
        AppDriver d = new AppDriver().grant();
        d.launch();
        d.waitFor(() -> !(d.current() instanceof SplashActivity), 15000);
        if (d.current() instanceof SelectGenderActivity) {
            d.click("llMan");
            d.click("tvNext");
        }
        if (d.waitForActivity(HomeActivity.class) == null) {
            throw new AssertionError("the home screen did not show: " + d.current());
        }
        return d;
    }

    private void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // the previous test's environment is torn down already
            }
        }
        stack.clear();
    }

    /** Grants the runtime permissions as a user tapping "allow" would. */
    public AppDriver grant() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_PHONE_STATE);
        return this;
    }

    /** Starts the launcher activity named in the manifest and follows the app until it settles. */
    public Activity launch() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return settle();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                boolean top = i == stack.size() - 1;
                if (c.get().getClass() == cls && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                        || (top && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP))) {
                    while (stack.size() > i + 1) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                    if (!top) {
                        c.restart().resume();
                    }
                    // Android pauses a resumed activity around onNewIntent.
                    c.pause();
                    c.newIntent(intent);
                    c.resume();
                    return (T) c.get();
                }
            }
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                below.pause();
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
                stack.add(c);
                if (!below.get().isFinishing()) {
                    below.stop();
                }
                return (T) c.get();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            stack.add(c);
            return (T) c.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Idles the main looper once, opens what was started and pops what finished. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                stack.remove(i);
                c.pause().stop().destroy();
                if (i > 0 && i == stack.size()) {
                    Activity caller = stack.get(i - 1).get();
                    try {
                        shadowOf(caller).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without startActivityForResult
                    }
                    stack.get(i - 1).restart().resume();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps until the condition holds or the time runs out; returns whether it held. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Steps for a while so that network answers and posted work arrive; returns the top activity. */
    public Activity settle() {
        waitFor(() -> false, 1500);
        return current();
    }

    public <T extends Activity> T waitForActivity(Class<T> cls) {
        waitFor(() -> cls.isInstance(current()), 10000);
        return cls.cast(current());
    }

    /** Taps the view with the given id name in the top activity, a person's pace apart (the app drops taps within 300 ms). */
    public void click(String idName) {
        View v = view(idName);
        if (v == null) {
            throw new AssertionError("no view " + idName + " in " + current());
        }
        tap(v);
    }

    public void tap(View v) {
        try {
            Thread.sleep(320);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        v.performClick();
        step();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V view(String idName) {
        Activity a = current();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        return id == 0 ? null : (V) a.findViewById(id);
    }

    public void back() {
        current().onBackPressed();
        step();
    }

    /** Draws the top activity's window into a PNG file. */
    public File screenshot(String name) throws Exception {
        View root = current().getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View root, String idName) {
        return (V) root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    /** The visible TextView under v that shows exactly this text, or null. */
    public static TextView text(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
