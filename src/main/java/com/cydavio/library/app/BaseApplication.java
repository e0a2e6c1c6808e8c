/*
 * An abstract Application that on startup installs MultiDex, stores itself as the static instance,
 * sets up ARouter, Universal Image Loader and OkGo, registers a crash handler with the subclass's
 * log directory and then calls the subclass's init. It also holds stacks of activities and
 * fragments that callers push and remove by hand and look up by exact class, and it builds the
 * external-storage project directory that cache clearing deletes. The crash handler callback goes
 * to exitApplication, which runs the subclass cleanup, finishes all activities and kills the
 * process.
 */
package com.cydavio.library.app;

import android.app.Activity;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ActivityUtils;
import com.cydavio.library.utils.CrashHandler;
import com.cydavio.library.utils.FileUtil;
import com.cydavio.library.utils.SDCardUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public abstract class BaseApplication extends MultiDexApplication implements
        CrashHandler.UncaughtExceptionHanlderListener {

    private static BaseApplication app;
    private String mProjectDir;

    private Stack<Activity> mActivities = new Stack<Activity>();//用户管理获取所有Activity
    private Stack<Fragment> mFragments = new Stack<Fragment>();//用户管理获取所有Fragment

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        // Assigned before the library setup and init run, so getInstance works inside them; before
        // onCreate it returns null.
        app = this;
        initRouter();
        initImageLoader();
        initOkGo();
        // getCrashLogDir is called before the subclass's init, so it must not depend on fields
        // that init sets.
        CrashHandler.getInstance().init(getCrashLogDir(), this);
        init();
    }

    private void initRouter() {
        ARouter.init(this);
    }
    protected void initOkGo() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //log相关
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setColorLevel(Level.INFO);                               //log颜色级别，决定了log在控制台显示的颜色
        // The logging interceptor is attached only in debug mode; isDebugModel is also called
        // before init runs.
        if (isDebugModel()) {
            builder.addInterceptor(loggingInterceptor);                             //添加OkGo默认debug日志
        }
        //超时时间设置
        builder.readTimeout(60L * 1000L, TimeUnit.MILLISECONDS);      //全局的读取超时时间
        // 60L * 1000L = 60000 ms, so reads and writes time out after 60 seconds, while the connect
        // timeout below is 3000 ms, or 3 seconds.
        builder.writeTimeout(60L * 1000L, TimeUnit.MILLISECONDS);     //全局的写入超时时间
        builder.connectTimeout(3L * 1000L, TimeUnit.MILLISECONDS);   //全局的连接超时时间
        //自动管理cookie（或者叫session的保持）
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(this)));              //使用数据库保持cookie，如果cookie不过期，则一直有效
        //https使用系统默认的证书校验
        OkGo.getInstance().init(this)                           //必须调用初始化
                .setOkHttpClient(builder.build())               //建议设置OkHttpClient，不设置将使用默认的
                .setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式，默认不使用缓存，可以不传
                .setCacheTime(-1L)      //全局统一缓存时间，默认永不过期，可以不传
                .setRetryCount(3);
    }
    public static BaseApplication getInstance() {
        return app;
    }

    private void initImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        // Images are cached in the app cache directory; LIFO order loads the most recently
        // requested image first, and 50 * 1024 * 1024 gives 52,428,800 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .diskCache(new UnlimitedDiskCache(cacheDir))// 自定义缓存路径
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheSize(50 * 1024 * 1024) // 50 MiB
                .diskCacheFileCount(300).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 子类进行成员变量初始化
     */
    protected abstract void init();


    @Override
    public void handlerUncaughtException() {
        exitApplication();
    }


    /**
     * 子类实现崩溃日志存放的位置
     */
    protected abstract String getCrashLogDir();

    /**
     * Returns null when SDCardUtil reports no SD card; otherwise it returns the external storage
     * path, then a separator, then the package name.
     */
    protected String getRootDir() {
        if (SDCardUtil.isSDCardAvaiable()) {
            StringBuffer mBuffer = new StringBuffer();
            mBuffer.append(Environment.getExternalStorageDirectory().getPath())
                    .append(File.separator).append(getPackageName());
            return mBuffer.toString();
        }
        return null;
    }


    /**
     * The path is built once and cached, so the SD card check only runs on the first call; without
     * a card it falls back to /sdcard followed by the package name.
     */
    public String getProjectDir() {
        if (mProjectDir != null) {
            return mProjectDir;
        }
        StringBuffer mBuffer = new StringBuffer();
        if (SDCardUtil.isSDCardAvaiable()) {
            mBuffer.append(Environment.getExternalStorageDirectory().getPath())
                    .append(File.separator).append(getPackageName());
        } else {
            mBuffer.append(File.separator).append("sdcard").append(File.separator).append(getPackageName());
        }
        mProjectDir= mBuffer.toString();
        return mProjectDir;
    }

    /**
     * 是否使用透明状态栏
     */
    public boolean isTranslucentStatus() {
        return true;
    }


    /**
     * 子类方法:清理额外的数据
     */
    protected abstract void onDestory();

    /**
     * 子类方法:用户是否已登录
     */
    public abstract boolean isLogined();

    /**
     * 子类方法: 是否是Debug模式
     */
    protected abstract boolean isDebugModel();

    public boolean cleanCache() {
        // Deletes the whole project directory and returns FileUtil's result.
        return FileUtil.deleteDir(getProjectDir());
    }


    public void pushActivity(Activity activity) {
        // Pushes are not de-duplicated, so an activity pushed twice is held twice and
        // removeActivity drops only its first occurrence.
        mActivities.push(activity);
    }


    public boolean containActivity(Class<?> clz) {
        return getActivity(clz) != null;
    }


    /**
     * Matches the exact runtime class, so subclasses of clz do not match; iteration starts at the
     * bottom of the stack, so the earliest pushed match is returned.
     */
    public Activity getActivity(Class<?> clz) {
        if (mActivities == null) {
            return null;
        }
        for (Activity mActivity : mActivities) {
            if (mActivity.getClass().equals(clz)) {
                return mActivity;
            }
        }
        return null;
    }

    public Fragment getFragment(Class<?> clz) {
        if (mFragments == null) {
            return null;
        }
        for (Fragment mFragment : mFragments) {
            if (mFragment.getClass().equals(clz)) {
                return mFragment;
            }
        }
        return null;
    }


    public void pushFragment(Fragment fragment) {
        // Stack.add appends to the top just as push does.
        mFragments.add(fragment);
    }


    public void removeActivity(Activity activity) {
        int index = mActivities.indexOf(activity);
        if (index != -1) {
            mActivities.remove(index);
        }
    }


    public void removeFragement(Fragment fragment) {
        int index = mFragments.indexOf(fragment);
        if (index != -1) {
            mFragments.remove(index);
        }
    }


    /**
     * Removes from the top of the stack downwards, so the most recently pushed activity is
     * finished first.
     */
    private void finishAllActivityIfExist() {
        if (mActivities != null) {
            //逆序关闭
            while (true) {
                if (mActivities.isEmpty()) {
                    break;
                }
                Activity act = mActivities.remove(mActivities.size() - 1);
                act.finish();
            }
        }
    }


    public void exitApplication() {
        // Subclass cleanup runs first; activities are then finished through ActivityUtils' own
        // tracking rather than the mActivities stack, and only then is the process killed.
        onDestory();
        ActivityUtils.finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
