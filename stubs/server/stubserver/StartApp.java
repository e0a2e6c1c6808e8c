// Start command (not a test): runs the app in its host, Robolectric, against this server stand-in.
// App starts from the manifest, then SplashActivity; each screen reached is printed with its visible
// texts: first launch -> LoginActivity, log in -> /app/main, second launch with the issued token -> /app/main.
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package stubserver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.velbevio.login.R;
import com.velbevio.login.features.other.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer().start();
        server.addUser("demo", "demo123", "13800000000", "演示站点");
        System.out.println("server stand-in: " + server.url() + " (user demo / demo123)");
        SPUtils.getInstance().put("baseUrl", server.url());
        System.out.println("app: " + RuntimeEnvironment.getApplication().getClass().getName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        System.out.println("-- first launch");
        Activity login = show(next(show(Robolectric.buildActivity(SplashActivity.class).setup().get())));
        ((EditText) login.findViewById(R.id.et_username)).setText("demo");
        ((EditText) login.findViewById(R.id.et_password)).setText("demo123");
        login.findViewById(R.id.btn_confirm).performClick();
        System.out.println("-- log in as demo");
        show(next(login));

        System.out.println("-- second launch, token " + SPUtils.getInstance().getString("token"));
        show(next(show(Robolectric.buildActivity(SplashActivity.class).setup().get())));
        server.stop();
    }

    /** Waits for the screen that the app starts next and brings it up. */
    private static Activity next(Activity from) {
        long end = System.currentTimeMillis() + 20000;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no screen followed " + from);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity show(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getSimpleName() + " " + texts);
        return activity;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = view instanceof EditText ? ((EditText) view).getHint() : ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add((view instanceof Button ? "[" : "") + text + (view instanceof Button ? "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
