package code.reader;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn test -Dtest=Start` runs the app in Robolectric with the stand-in server on this
 * machine, prints which activity shows once the splash is left and saves a screenshot under target/.
 * With -Dstart.gender=男 (or 女) it then chooses that reading preference, as a user would, and starts
 * the app a second time, which now opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver().grant();
        app.launch();
        app.waitFor(() -> !(app.current() instanceof code.reader.app.SplashActivity), 15000);
        show(app, "start");
        String gender = System.getProperty("start.gender");
        if (gender != null && app.current() instanceof code.reader.app.SelectGenderActivity) {
            app.click(gender.startsWith("女") ? "llWoman" : "llMan");
            app.click("tvNext");
            app.settle();
            show(app, "start-preference");
            app.launch();
            app.waitFor(() -> !(app.current() instanceof code.reader.app.SplashActivity), 15000);
            show(app, "start-again");
        }
    }

    private static void show(AppDriver app, String name) throws Exception {
        Activity a = app.current();
        app.settle();
        System.out.println("START: showing " + (a == null ? "nothing" : a.getClass().getName())
                + ", screenshot " + app.screenshot(name).getPath());
    }
}
