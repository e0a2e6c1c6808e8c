package testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.velbevio.guotou.common.App;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs each test in the app as its manifest starts it, against one server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class RoboTest {
    protected static StubServer server;
    protected App app;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StubServer().start();
            server.addUser("alice", "pw1234", "13800000001", "站点一");
        }
    }

    /**
     * Stand-in for the device's media provider, which Robolectric lacks: for an app that targets
     * below 30, Android creates each file:// camera output an intent carries and asks the provider
     * to scan it for the address to hand on. It indexes nothing and hands on the file's own address.
     */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void pointAppAtServer() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        app = (App) RuntimeEnvironment.getApplication();
        com.blankj.utilcode.util.Utils.init(app);
        SPUtils.getInstance().put("baseUrl", server.url());
    }

    /** The app installs EventBus, starts ARouter and caches its preferences once per process; each test gets a new App. */
    @After
    public void resetProcessState() throws Exception {
        setStatic(EventBus.class, "defaultInstance", null);
        Field prefs = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        prefs.setAccessible(true);
        ((java.util.Map<?, ?>) prefs.get(null)).clear();
        setStatic(Class.forName("com.alibaba.android.arouter.launcher.ARouter"), "hasInit", false);
        setStatic(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "hasInit", false);
        Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
        clear.setAccessible(true);
        clear.invoke(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Lets the main looper and its clock run until the condition holds (answers come from other threads). */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The address of a port on this machine that nothing listens on: requests to it fail to connect. */
    protected static String unreachableUrl() throws java.io.IOException {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    /** Logs a user in at the server over HTTP and stores the token as the login screen does. */
    protected static String loginAs(String name, String password) throws Exception {
        okhttp3.RequestBody form = new okhttp3.FormBody.Builder().add("account", name).add("password", password).build();
        okhttp3.Request request = new okhttp3.Request.Builder().url(server.url() + "appRh/user/login/login.json").post(form).build();
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(request).execute()) {
            String token = com.google.gson.JsonParser.parseString(r.body().string()).getAsJsonObject()
                    .getAsJsonObject("info").get("appToken").getAsString();
            SPUtils.getInstance().put("token", token);
            return token;
        }
    }

    /** Delivers a page's message to the bridge the way the page sends it, through the web view client. */
    protected static void pageSends(BridgeWebView web, String handler, String data) {
        com.google.gson.JsonObject m = new com.google.gson.JsonObject();
        m.addProperty("handlerName", handler);
        m.addProperty("data", data);
        m.addProperty("callbackId", "cb_" + handler);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BridgeWebView.MESSAGE_URL + Uri.encode(m.toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answers the app sent to the page, oldest first. */
    protected static List<String> pageGot(BridgeWebView web) {
        return web.getMessagesToPage();
    }

    /** The text of the latest toast, whether plain or with its own view (ToastUtils). */
    protected static String lastToast() {
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null) return text;
        if (ShadowToast.getLatestToast() == null) return null;
        View v = ShadowToast.getLatestToast().getView();
        TextView tv = v == null ? null : v.findViewById(android.R.id.message);
        if (tv == null && v instanceof TextView) tv = (TextView) v;
        return tv == null ? null : tv.getText().toString();
    }
}
