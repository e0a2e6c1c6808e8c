/*
 * Hosts a JsBridge WebView screen whose toolbar and save behaviour are chosen by an integer type
 * read from the launching intent. `init` reads the intent extras and picks a delegate: the
 * configured one if present, otherwise a default built around this WebView. It then sets up the
 * toolbar for the type, applies WebView settings and a URL-intercepting client, and registers
 * native handlers that page scripts call. Finally it loads the URL, or POSTs to it. Native results
 * go back to the page as JSON envelopes with "code" "200" and "success" "1", sent either through
 * `callHandler` or through the delegate's common callback. These results include EventBus date
 * picks, upload progress, city picks, save responses and activity results. The delegate is shared
 * by toolbar clicks, JS setup, sharing, activity results and teardown.
 */
package com.velbevio.weinicaishuicommonbusiness.features.webview;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydavio.library.utils.log.LogUtil;
import com.cydavio.library.webview.OpenCameraAndFileWebChrome;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;
import com.jakewharton.rxbinding2.view.RxView;
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp;
import com.velbevio.weinicaishuicommonbusiness.R;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.bean.SearchBean;
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig;
import com.velbevio.weinicaishuicommonbusiness.common.even.ProgressEven;
import com.velbevio.weinicaishuicommonbusiness.common.even.WebviewRefreshEven;
import com.velbevio.weinicaishuicommonbusiness.common.utils.CommonUtil;
import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil;
import com.velbevio.weinicaishuicommonbusiness.common.utils.NetworkUtil;
import com.velbevio.weinicaishuicommonbusiness.features.webview.delegate.CommonWebViewDelegate;
import com.velbevio.weinicaishuicommonbusiness.features.webview.delegate.CommonWebViewDelegateImpl;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;
import com.zhihu.matisse.Matisse;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * `mType` is read once in `init` and then steers three things: the toolbar layout in
 * `initToobarAndClickEvent`, the save handler picked in `onClick`, and whether `onPageFinished`
 * replaces the title. The activity is its own click listener only for `tv_re_generate` and
 * `tv_reload`.
 */
public class CommonWebviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These constants are the values of the "extra:webview_type" extra. The extra defaults to 0,
     * so an intent without it is handled as `BASIC_INFORMATION`.
     */
    public static final int BASIC_INFORMATION = 0;
    public static final int PAYEE = 1;
    public static final int DETAIL_CLASSIFY = 2;
    public static final int MY_APPLY_LIST = 3;
    public static final int CREATE_APPLIY = 4;
    public static final int OUT_SUTFF = 5;
    public static final int ADD_TRAVEL = 6;
    public static final int APLLY_DETAIL = 7;
    public static final int COMMON_COMMON = 8;
    public static final int COMMON_POST = 9;
    public static final int ADD_ORDER = 10;
    /**
     * `INDEPENDENT` and `HIDE_TOOL_BAR` have the same effect: `initToobarAndClickEvent` hides the
     * whole toolbar for both.
     */
    public static final int INDEPENDENT = -5;
    public static final int RIGHT_BUTTON_IMG_CLICK_CUSTOM = 19;   // toolbar 右侧按钮事件自定义
    public static final int HIDE_TOOL_BAR = 20;   // 是否显示toolbar


    TextView mTvTitle;
    /**
     * Bound to `tv_re_generate`. `makeToolbarRightTextGone` looks it up again, and
     * `MS_AppInitShareBtn` turns it into a share button by changing its text and listener.
     */
    TextView mTvSub;  //title进行二次编辑
    TextView mTvName;
    Toolbar mCommonToolbar;
    /**
     * Assigned once in `init`, before the toolbar, JS handlers or page load are set up. Every
     * later path reads it: navigation clicks, `initJS`, share, the right button, calendar
     * callbacks, activity results and `onDestroy`.
     */
    private CommonWebViewDelegate mCommonWebViewDelegate;
    BridgeWebView mJsWebview;
    RelativeLayout mRlError;
    ImageView mIvRight;
    int mType;
    String subTtile;
    /**
     * Copied as-is into the "applyUserId" field of the envelope built by `getJsonObject`.
     */
    String applyUserId;
    /**
     * Request code for the location permission prompt. `onRequestPermissionsResult` matches it
     * before reopening the city picker.
     */
    private final int PERMISSION_SHOW_CITY = 56;
    /**
     * These three fields carry the arguments of `requestShowCity` across the asynchronous
     * permission prompt. The grant callback can then open the picker with the same table type,
     * table name and result consumer.
     */
    private int mCurrentTableType;
    private String mCurrentTableName;
    private Consumer<JSONObject> mPickSuccess;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_webview;
    }

    @Override
    protected void init(Bundle savedInstanceState, View view) {
        // The type defaults to 0 (`BASIC_INFORMATION`). Missing string extras come back null, and
        // a null title simply leaves the title view empty.
        mType = getIntent().getIntExtra("extra:webview_type", 0);
        String webViewTitle = getIntent().getStringExtra("extra:webview_title");
        subTtile = getIntent().getStringExtra("extra:webview_sub_title");
        String url = getIntent().getStringExtra("extra:url");
        String entranceTypeAndId = getIntent().getStringExtra("extra:webview_joint_id");
        String postMan = getIntent().getStringExtra("extra:post_man");
        mTvTitle = findViewById(R.id.tv_title);
        mTvName = findViewById(R.id.tv_name);
        mCommonToolbar = findViewById(R.id.common_toolbar);
        mJsWebview = findViewById(R.id.js_webview);
        mRlError = findViewById(R.id.rl_error);
        mTvSub = findViewById(R.id.tv_re_generate);
        mTvTitle.setText(webViewTitle);
        mIvRight = findViewById(R.id.iv_create);

        /**设置代理*/
        if (ObjectUtils.isNotEmpty(VelbevioConfig.getInstance().getCommonWebViewDelegate())) {
            mCommonWebViewDelegate = VelbevioConfig.getInstance().getCommonWebViewDelegate();
        } else {
            mCommonWebViewDelegate = new CommonWebViewDelegateImpl(this, mJsWebview, VelbevioConfig.getInstance().getCommonWebViewDecorator());
        }
        // Runs after every `findViewById` above, because the toolbar setup and the default
        // delegate both work on the views bound there.
        initToobarAndClickEvent(subTtile);

        // The joint id is appended with plain string concatenation and no separator. For example,
        // a url ending in "id=" plus a joint id "42" gives a url ending in "id=42".
        if (ObjectUtils.isNotEmpty(entranceTypeAndId)) {
            url = url + entranceTypeAndId;
        }
        // WebView settings and the bridge handlers are set up before the first load, so the first
        // page can already call `MS_AppBillViewBack`, `MS_AppInitShareBtn`,
        // `MS_AppShowRightButtonOrNot` and the delegate's handlers.
        initWebview();
        initJs();  //初始化webview的js配置
        // Only `COMMON_POST` with a non-empty "extra:post_man" body sends a POST. Its body is the
        // string's bytes in the platform default charset. Every other case, including
        // `COMMON_POST` with no body, does a plain `loadUrl`.
        if (mType == COMMON_POST && ObjectUtils.isNotEmpty(postMan)) {
            mJsWebview.postUrl(url, postMan.getBytes());
        } else {
            mJsWebview.loadUrl(url);
        }
    }

    /**
     * 初始化toolbar mode
     */
    final void initToobarAndClickEvent(String subTtile) {
        // The navigation icon forwards to the delegate's `onRightClick` instead of finishing.
        // `disableToolbarEvent` clears this listener, and a successful `DETAIL_CLASSIFY` save
        // replaces it with `finish`. Calling this method again restores the delegate forwarding.
        mCommonToolbar.setNavigationOnClickListener(v -> {
            mCommonWebViewDelegate.onRightClick();
        });
        // Java matches case labels no matter where `default` sits, so `default` handles only the
        // types not listed, such as 0, 1, 2 and 8-less unknown values. `onClick` calls this method
        // again after a failed save, which re-attaches the `mTvSub` listener and the navigation
        // listener.
        switch (mType) {
            case MY_APPLY_LIST:
                //我的申请
                mTvName.setVisibility(View.GONE);
                mTvSub.setVisibility(View.GONE);
                View iv_create = findViewById(R.id.iv_create);
                iv_create.setVisibility(View.VISIBLE);
                // `throttleFirst(1, SECONDS)` keeps the first tap and drops any further taps
                // within the next second. A quick double tap therefore opens only one "create
                // application" screen.
                RxView.clicks(iv_create)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .doOnNext(unit -> {
                            ToastUtils.showShort("创建申请单");
                            Intent intent = new Intent();
                            intent.setClass(CommonWebviewActivity.this, CommonWebviewActivity.class);
                            // The new screen's URL comes from the shared-preferences key
                            // "createMy_APPLIC". The screen opens as another instance of this
                            // activity with type `CREATE_APPLIY`.
                            intent.putExtra("extra:url", SPUtils.getInstance().getString("createMy_APPLIC"));
                            intent.putExtra("extra:webview_type", CREATE_APPLIY);
                            intent.putExtra("extra:webview_title", "创建申请单");
                            ActivityUtils.startActivity(intent);
                        }).subscribe();
                break;
            case CREATE_APPLIY:
                //创建申请单
                mTvName.setVisibility(View.GONE);
                mTvSub.setVisibility(View.GONE);  //显示重新生成时界面下移
                ImageView ivCreate = findViewById(R.id.iv_create);
                ivCreate.setVisibility(View.GONE);
                RxView.clicks(ivCreate).throttleFirst(1, TimeUnit.SECONDS).doOnNext(unit -> {
                }).subscribe();
                break;
            case INDEPENDENT:
                mCommonToolbar.setVisibility(View.GONE);
                break;
            case RIGHT_BUTTON_IMG_CLICK_CUSTOM:
                LogUtil.d("CommonWebView type ", "19 右侧按钮事件自定义");
                makeToolbarRightTextGone();
                break;
            default:
                // Only types that fall to `default` route `tv_re_generate` taps to `onClick`, and
                // only they show the intent's subtitle in `mTvName`.
                mTvSub.setOnClickListener(this);
                mTvName.setText(subTtile);
                break;
            case OUT_SUTFF:
            case ADD_TRAVEL:
            case APLLY_DETAIL:
            case COMMON_COMMON:
            case COMMON_POST:
            case ADD_ORDER:
                makeToolbarRightTextGone();
                break;
            case HIDE_TOOL_BAR:
                mCommonToolbar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Hides the name text, the re-generate text and the create icon. `mTvSub` is looked up again
     * here, so later share or show-button calls act on the same view.
     */
    private void makeToolbarRightTextGone() {
        mTvName.setVisibility(View.GONE);
        mTvSub = findViewById(R.id.tv_re_generate);
        mTvSub.setVisibility(View.GONE);
        findViewById(R.id.iv_create).setVisibility(View.GONE);
    }

    /**
     * The activity's three handlers are registered first. The delegate's `initJS` then registers
     * its own handlers on the same bridge WebView, receiving null for its two other arguments.
     */
    private void initJs() {
        MS_AppShowRightButtonOrNot();
        MS_AppInitShareBtn();
        MS_AppBillViewBack();
        mCommonWebViewDelegate.initJS(mJsWebview, null, null);
    }

    /**
     * `CommonUtil.jsHandle` is given two consumers. Here only the first one acts, by closing the
     * screen; the second does nothing.
     */
    private void MS_AppBillViewBack() {
        mJsWebview.registerHandler("MS_AppBillViewBack", (data, function) -> {
            CommonUtil.jsHandle(data, jsonObject -> {
                finish();
            }, jsonObject -> {
            });
        });
    }

    /**
     * Replaces the right icon with a "分享" text button. The click listener reads `shareUrl`,
     * `shareTitle` and `shareContent` from the JSON of this particular call, so a later call
     * installs a listener with the new values. `optString` yields "" for any missing key.
     */
    private void MS_AppInitShareBtn() {
        mJsWebview.registerHandler("MS_AppInitShareBtn", (data, function) -> {
            CommonUtil.jsHandle(data, jsonObject -> {
                mIvRight.setVisibility(View.GONE);
                mTvSub.setText("分享");
                mTvSub.setVisibility(View.VISIBLE);
                mTvSub.setOnClickListener(v -> {
                    String shareUrl = jsonObject.optString("shareUrl");
                    String shareTitle = jsonObject.optString("shareTitle");
                    String shareContent = jsonObject.optString("shareContent");
                    mCommonWebViewDelegate.share(shareUrl, shareTitle, shareContent);
                });
            }, jsonObject -> {

            });
        });
    }

    /**
     * Only the exact string "1" in "show" displays the filter icon. Any other value, or a missing
     * key, hides both the icon and the `mTvSub` text.
     */
    private void MS_AppShowRightButtonOrNot() {
        mJsWebview.registerHandler("MS_AppShowRightButtonOrNot", (data, function) -> {
            CommonUtil.jsHandle(data, jsonObject -> {
                String show = jsonObject.optString("show");
                String title = jsonObject.optString("title");
                if ("1".equals(show)) {
                    mIvRight.setVisibility(View.VISIBLE);
                    mIvRight.setImageResource(R.mipmap.filter);
                    // Taps on the filter icon are not throttled. Each one hands the current type
                    // to the delegate's `toolbarRightAndClickEvent`, guarded by a non-empty check,
                    // and errors from the click stream are ignored.
                    RxView.clicks(mIvRight).subscribe(unit -> {
                        // 需要自定义处理 toolbar 右侧事件
                        if (ObjectUtils.isNotEmpty(mCommonWebViewDelegate)) {
                            mCommonWebViewDelegate.toolbarRightAndClickEvent(mType);
                        }
                    }, error -> {

                    });
                } else {
                    mTvSub.setVisibility(View.GONE);
                    mIvRight.setVisibility(View.GONE);
                }
            }, jsonObject -> {

            });
        });

    }

    //日期选择器
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusDatePicker(Calendar calendar) {
        // The parts are joined with no zero padding. For example, year 2024, month 3, day 7 gives
        // "2024-3-7". The result reaches the page through the delegate's common callback rather
        // than through `callHandler`.
        String time = calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay();
        JSONObject rootObj = new JSONObject();
        JSONObject dataObj = new JSONObject();
        try {
            rootObj.put("code", "200");
            rootObj.put("success", "1");
            rootObj.put("data", dataObj);
            dataObj.put("beginTs", time);
            mCommonWebViewDelegate.getCommonFunc().onCallBack(rootObj.toString());
        } catch (Exception e) {
            LogUtil.d(TAG, e.getMessage());
        }
    }

    //日期选择器范围选择器
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusDatePicker(List<Calendar> days) {
        // Any List posted reaches this method (its element type is erased), e.g. image paths.
        if (days.isEmpty() || !(((List<?>) days).get(0) instanceof Calendar)) {
            // A list posted for image uploads also reaches this method, and the check above
            // filters it out. Only the first element's type is tested; the last element is then
            // read as a `Calendar` too.
            return;
        }
        Calendar calendar = days.get(0);
        Calendar calendarEnd = days.get(days.size() - 1);
        String selectDateBegin = calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay();
        String selectDateEnd = calendarEnd.getYear() + "-" + calendarEnd.getMonth() + "-" + calendarEnd.getDay();
        // The count is the list size minus one. For example, four consecutive days from 2024-1-1
        // give begin "2024-1-1", end "2024-1-4" and `daysCount` "3".
        String duration = "" + (days.size() - 1);
        JSONObject rootObj = new JSONObject();
        JSONObject dataObj = new JSONObject();
        try {
            rootObj.put("code", "200");
            rootObj.put("success", "1");
            rootObj.put("data", dataObj);
            dataObj.put("beginTs", selectDateBegin);
            dataObj.put("endTs", selectDateEnd);
            dataObj.put("daysCount", duration);
            mCommonWebViewDelegate.getCommonFunc().onCallBack(rootObj.toString());
        } catch (Exception e) {
            LogUtil.d(TAG, e.getMessage());
        }
    }

    //接收费用录入刷新申请单页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventbusRefreshList(String appPostRefreshApplyList) {
        // Only the exact String event "applyRefresh" triggers a refresh. Any other String posted
        // on EventBus is ignored here. The page's reply is only logged.
        if ("applyRefresh".equals(appPostRefreshApplyList)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("success", "1");
                jsonObject.put("code", "200");
                mJsWebview.callHandler("MS_AppPostRefreshApplyList", jsonObject.toString(), data -> {
                    LogUtil.d(TAG, data);
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A single progress counter shared by the events of every file being uploaded. Only
     * `eventBusProgressEven` reads or resets it.
     */
    int count = 0;
    /**
     * Copied into every entry sent by `eventBusProgressEven` and `eventBusGetImgAll`.
     */
    private String mAppImageType;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusProgressEven(ProgressEven progressEven) {
        Log.d(TAG, "eventBusProgressEven: " + progressEven.fileId);
        // Throttles progress events. With progress below 100, events 1 to 19 return early and the
        // 20th is forwarded, resetting the count to 0. Any event with progress 100 is always
        // forwarded and also resets the count.
        count++;
        if (count < 20 && progressEven.progress != 100) {
            return;
        }
        count = 0;
        try {
            JSONObject progressObjt = new JSONObject();
            progressObjt.put("fileId", progressEven.fileId);
            progressObjt.put("progress", progressEven.progress);
            progressObjt.put("fileUrl", progressEven.fileUrl);
            progressObjt.put("appImageType", mAppImageType);
            JSONObject resultObj = new JSONObject();
            resultObj.put("success", "1");
            resultObj.put("code", "200");
            resultObj.put("data", progressObjt);
            mJsWebview.callHandler("ML_AppUploadProgress", resultObj.toString(), response -> {
            });
        } catch (Exception e) {
            Log.d(TAG, "eventBusProgressEven: " + e.getMessage());
        }
    }

    HashMap<String, JSONObject> mUploadingImg = new HashMap<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusGetImgAll(List<String> imagesLists) {
        // Runs only when `VelbevioConfig.getAppType()` returns 3; otherwise the posted path list
        // is ignored. Any posted List reaches this method, since the element type is erased.
        if (3 == VelbevioConfig.getAppType()) {
            Log.d(TAG, "ML_AppAllUploadImages: ");
            try {
                JSONObject resultObj = new JSONObject();
                resultObj.put("code", "200");
                resultObj.put("success", "1");
                JSONObject dataObjList = new JSONObject();
                resultObj.put("data", dataObjList);
                JSONArray jsonArray = new JSONArray();
                dataObjList.put("progressList", jsonArray);
                // One entry per path, in list order. Each entry uses the path as `fileId`,
                // progress 0 and an empty `fileUrl`. `File.length()` gives the byte size, or 0
                // when the path does not exist.
                for (int i = 0; i < imagesLists.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("fileId", imagesLists.get(i));
                    object.put("progress", 0);
                    object.put("fileByteSize", new File(imagesLists.get(i)).length());
                    object.put("fileUrl", "");
                    object.put("appImageType", mAppImageType);
                    jsonArray.put(object);
                }
                Log.d(TAG, "eventBusProgressEven: " + resultObj.toString());
                mJsWebview.callHandler("ML_AppAllUploadImages", resultObj.toString(), response -> {
                    LogUtil.d(TAG, response);
                });
            } catch (Exception e) {
                Log.d(TAG, "eventBusProgressEven: " + e.getMessage());
            }
        }
    }

    /**
     * The arguments are stored before the permission check, so a later grant can reuse them. With
     * the permission already held, the location client starts and the picker opens at once.
     * Otherwise the picker waits for `onRequestPermissionsResult`.
     */
    public void requestShowCity(int currentTableType, String currentTableName, Consumer<JSONObject> pickSuccess) {
        mCurrentTableType = currentTableType;
        mCurrentTableName = currentTableName;
        mPickSuccess = pickSuccess;
        //申请定位权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_SHOW_CITY);
        } else {
            BaseCommonApp.getInstance().mLocationClient.start();
            showCity(currentTableType, currentTableName, pickSuccess);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on this request code with a non-empty result whose first entry is granted. On
        // a denial the picker never opens and `pickSuccess` is never called.
        if (requestCode == PERMISSION_SHOW_CITY && ObjectUtils.isNotEmpty(grantResults)
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            BaseCommonApp.getInstance().mLocationClient.start();
            showCity(mCurrentTableType, mCurrentTableName, mPickSuccess);
        }
    }

    private void showCity(int currentTableType, String currentTableName, Consumer<JSONObject> pickSuccess) {
        System.out.println("showCity");
        // The picker theme is applied to this activity just before the picker is shown, so the
        // picker uses its styles.
        setTheme(R.style.DefaultCityPickerTheme);
        ArrayList<HotCity> hotCities = new ArrayList<>();
        String spRecordCity = SPUtils.getInstance().getString("record_city");
        // With no "record_city" history, the hot list holds one entry named after "current_city".
        // Otherwise it holds the parsed history, and it stays empty if parsing yields nothing.
        if (TextUtils.isEmpty(spRecordCity)) {
            HotCity hotCity = new HotCity(SPUtils.getInstance().getString("current_city"), "", "");
            hotCities.add(hotCity);
        } else {
            List<HotCity> recordCities = GsonUtil.parseList(spRecordCity, new TypeToken<List<HotCity>>() {
            }.getType());
            if (!ObjectUtils.isEmpty(recordCities)) {
                hotCities.addAll(recordCities);
            }
        }
        CityPicker.getInstance()
                .pickFromOtherSource(VelbevioConfig.getSelectCityFromOtherSource())
                .setOtherCityRepositroy(VelbevioConfig.getCustomCityRepository())
                .setFragmentManager(getSupportFragmentManager())
                .setLocatedCity(new LocatedCity(SPUtils.getInstance().getString("current_city"), "", ""))
                .setHotCities(hotCities)
                .setTableType(currentTableType).setTableName(currentTableName)
                .enableAnimation(true)
                .setOnPickListener(new OnPickListener() {
                              @Override
                              public void onPick(int position, City city) {
                                  // A null pick is ignored: no result is sent and the history is
                                  // not touched.
                                  if (city == null) {
                                      return;
                                  }
                                  JSONObject resultObj = new JSONObject();
                                  JSONObject dataObj = new JSONObject();
                                  try {
                                      dataObj.put("cityName", city.getName());
                                      resultObj.put("data", dataObj);
                                      resultObj.put("success", "1");
                                      resultObj.put("code", "200");
                                      // The page receives a success envelope containing
                                      // `data.cityName`. Any exception from the consumer is
                                      // printed, and the history update below still runs.
                                      pickSuccess.accept(resultObj);
                                  } catch (Exception e) {
                                      e.printStackTrace();
                                  }
                                  //当前城市存入数据库
                                  List<HotCity> hotCities = GsonUtil.parseList(SPUtils.getInstance().getString("record_city"), new TypeToken<List<HotCity>>() {
                                  }.getType());
                                  if (ObjectUtils.isEmpty(hotCities)) {
                                      hotCities = new ArrayList<>();
                                  } else {
                                      for (HotCity hotCity : hotCities) {
                                          if (city.getName().equals(hotCity.getName())) {
                                              return;
                                          }
                                      }
                                  }
                                  // The history keeps the newest city first, up to six entries.
                                  // For example, picking G with [A,B,C,D,E,F] stored drops F and
                                  // saves [G,A,B,C,D,E].
                                  if (hotCities.size() == 6) {
                                      hotCities.remove(5);
                                  }
                                  HotCity hotCity = new HotCity(city.getName(), "", "");
                                  hotCities.add(0, hotCity);
                                  SPUtils.getInstance().put("record_city", GsonUtil.toJson(hotCities));
                              }

                              @Override
                              public void onLocate() {
                                  // The location client is restarted, and after a fixed 3000 ms
                                  // the picker gets whatever "current_city" holds at that moment,
                                  // whether or not a new fix has arrived.
                                  BaseCommonApp.getInstance().mLocationClient.start();
                                  new Handler().postDelayed(() -> {
                                      CityPicker.getInstance()
                                              .locateComplete(new LocatedCity(SPUtils.getInstance().getString("current_city"), "", ""), 132);
                                  }, 3000);
                              }
                          }
                ).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("onActivityResult");
        // Results other than `RESULT_OK` are dropped for every request code, so the delegate never
        // sees them.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request code 6 is handled here as a Matisse image pick. The first path goes out as
        // "single" together with the full list, as a batch upload (update_type 2), to the edit
        // class from `VelbevioConfig`. This needs at least one path in the result. All other codes
        // go to the delegate.
        if (requestCode == 6) {
            List<String> images = Matisse.obtainPathResult(data);
            Intent intent = new Intent(mContext, VelbevioConfig.getEditClass());
            intent.putExtra("single", images.get(0));
            intent.putExtra("extra:is_select_photo", true);
            //update_type = 2 批量上传   update_type = 3 单次上传
            intent.putExtra("extra:update_type", 2);
            intent.putStringArrayListExtra("extra:image_list", (ArrayList<String>) images);
            intent.putExtra("extra:view_type", 1);
            startActivity(intent);
        } else {
            mCommonWebViewDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads a `SearchBean` from the "extra:search_item" extra, so the intent must carry one. Its
     * fields are copied into a success envelope under "data", along with this activity's
     * `applyUserId`.
     */
    private JSONObject getJsonObject(Intent data) {
        SearchBean searchBean = data.getParcelableExtra("extra:search_item");
        JSONObject resultObj = new JSONObject();
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("id", searchBean.id);
            dataObj.put("misCorpId", searchBean.misCorpId);
            dataObj.put("corpId", searchBean.corpId);
            dataObj.put("name", searchBean.name);
            dataObj.put("code", searchBean.code);
            dataObj.put("corpName", searchBean.corpName);
            dataObj.put("groupId", searchBean.groupId);
            dataObj.put("userId", searchBean.userId);
            dataObj.put("orgName", searchBean.orgName);
            dataObj.put("orgId", searchBean.orgId);
            dataObj.put("misCorpName", searchBean.misCorpName);
            dataObj.put("postName", searchBean.postName);
            dataObj.put("postId", searchBean.postId);
            dataObj.put("bankName", searchBean.bankName);
            dataObj.put("bankAccount", searchBean.bankAccount);
            dataObj.put("loanNo", searchBean.loanNo);
            dataObj.put("loanName", searchBean.loanName);
            dataObj.put("applyUserId", applyUserId);
            dataObj.put("projectName", searchBean.projectName);
            dataObj.put("loanAmt", searchBean.loanAmt);
            dataObj.put("rushAmt", searchBean.rushAmt);
            dataObj.put("ysNowBalance", searchBean.ysNowBalance);
            resultObj.put("data", dataObj);
            resultObj.put("success", "1");
            resultObj.put("code", "200");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj;
    }

    @Override
    protected boolean isBindEventBus() {
        // Returns true. The `@Subscribe` methods above receive events only while the activity is
        // registered with EventBus.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Only logs; nothing extra is saved for the persistable bundle.
        super.onSaveInstanceState(outState, outPersistentState);
        Log.d(TAG, "onSaveInstanceState: ");
    }

    @Override
    public void onClick(View v) {
        // An empty success envelope is built up front. It is the argument passed to the page's
        // save handlers below.
        JSONObject result = new JSONObject();
        try {
            result.put("data", "");
            result.put("success", "1");
            result.put("code", "200");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (v.getId() == R.id.tv_reload) {
        } else if (v.getId() == R.id.tv_re_generate) {
            // Types 0 to 2 ask the page to save and close on success. Every other type hands the
            // tap to the delegate.
            switch (mType) {
                case BASIC_INFORMATION:
                    //费用录入基本信息保存
                    disableToolbarEvent();
                    mJsWebview.callHandler("MS_AppPostSaveBaseInfo", result.toString(), response -> {
                        // This is the only save branch that dismisses the loading dialog when the
                        // page replies.
                        dissmissLoadingDialog();
                        CommonUtil.jsHandle(response, data -> {
                            // On success, the page's data is posted as a `WebviewRefreshEven`
                            // tagged with this type, so the screen that opened this one can
                            // refresh, and the activity then finishes.
                            EventBus.getDefault().post(new WebviewRefreshEven(mType, "", data));
                            finish();
                        }, jsonObject -> {
                            initToobarAndClickEvent(subTtile);
                        });
                    });
                    break;
                case PAYEE:
                    //收款方
                    disableToolbarEvent();
                    mJsWebview.callHandler("MS_AppPostSavePayee", result.toString(), response -> {
                        CommonUtil.jsHandle(response, jsonObject -> {
                            EventBus.getDefault().post(new WebviewRefreshEven(mType, "", jsonObject));
                            finish();
                        }, jsonObject -> {
                            initToobarAndClickEvent(subTtile);
                        });
                    });
                    break;
                case DETAIL_CLASSIFY:
                    //明细分类
                    disableToolbarEvent();
                    // The reply is parsed directly instead of going through `jsHandle`.
                    // `getJSONObject("data")` throws when "data" is missing or is not an object,
                    // and the catch then restores the toolbar. A missing "totalAmt" is sent as "".
                    mJsWebview.callHandler("MS_AppPostSaveCostDetail", result.toString(), data -> {
                        try {
                            JSONObject obj = new JSONObject(data);
                            EventBus.getDefault().post(new WebviewRefreshEven(mType, obj.getJSONObject("data").optString("totalAmt")));
                            // After a successful detail save the screen stays open. Navigation now
                            // simply finishes, and the re-generate text is wired back to
                            // `onClick`, so it can save again.
                            mCommonToolbar.setNavigationOnClickListener(v1 -> finish());
                            findViewById(R.id.tv_re_generate).setOnClickListener(v1 -> onClick(findViewById(R.id.tv_re_generate)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            initToobarAndClickEvent(subTtile);
                        }
                    });
                    break;
                default:
                    //拦截重新生成点击事件,转交由集成者处理
                    if (ObjectUtils.isNotEmpty(mCommonWebViewDelegate)) {
                        // Other types get no built-in save. The tap goes to the delegate only if
                        // one is set.
                        mCommonWebViewDelegate.toolbarRightAndClickEvent(mType);
                    }
                    break;
            }
        }
    }

    private void disableToolbarEvent() {
        // Both listeners are cleared on the views themselves. For types 0 to 2, they come back
        // only through `initToobarAndClickEvent` or the `DETAIL_CLASSIFY` success path.
        mCommonToolbar.setNavigationOnClickListener(null);
        findViewById(R.id.tv_re_generate).setOnClickListener(null);
    }

    private void initWebview() {
        mJsWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mJsWebview.getSettings().setJavaScriptEnabled(true);
        mJsWebview.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, or 8 MiB, of application cache.
        mJsWebview.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        mJsWebview.getSettings().setDatabaseEnabled(true);
        mJsWebview.getSettings().setGeolocationEnabled(true);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        // `getDir` returns an app-private directory and creates it when missing. The web database
        // and the geolocation database share this path.
        String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        mJsWebview.getSettings().setDatabasePath(databasePath);
        mJsWebview.getSettings().setGeolocationDatabasePath(databasePath);
        mJsWebview.getSettings().setAppCachePath(appCachePath);
        mJsWebview.getSettings().setAllowFileAccess(true);
        mJsWebview.getSettings().setAllowContentAccess(true);
        mJsWebview.getSettings().setSaveFormData(false);
        mJsWebview.getSettings().setUseWideViewPort(true);
        mJsWebview.getSettings().setLoadWithOverviewMode(true);
        mJsWebview.getSettings().setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode is set only on API 21 and above, since the setting does not exist
            // before that.
            mJsWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // `DefaultHandler` receives bridge messages that the page sends without naming a
        // registered handler.
        mJsWebview.setDefaultHandler(new DefaultHandler());
        String userAgent = mJsWebview.getSettings().getUserAgentString();
        // Appends " Velbevio-MS/" and the app's version name to the WebView's default user agent,
        // so the page can tell it is running inside this app.
        mJsWebview.getSettings().setUserAgentString(userAgent + " Velbevio-MS" + "/" + AppUtils.getAppVersionName());

        //配置权限（同样在WebChromeClient中实现）
        mJsWebview.setWebChromeClient(new OpenCameraAndFileWebChrome(CommonWebviewActivity.this));
        // Extends `BridgeWebViewClient`, and unmatched URLs fall through to its
        // `shouldOverrideUrlLoading`. Every scheme branch below returns true, so the WebView
        // itself never navigates to those URLs.
        mJsWebview.setWebViewClient(new BridgeWebViewClient(mJsWebview) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // "tel:" links open the dialer with the number filled in, using `ACTION_DIAL`. If
                // no dialer exists, the error is only printed.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(mContext)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", (dialog, which) -> {
                                    Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                    startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                })
                                .setNegativeButton("取消", null).show();
                    }
                    dissmissLoadingDialog();
                    return true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    //调用第三方应用需要进行try catch，避免没有安装微信发生异常
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "shouldOverrideUrlLoading: " + e.getMessage());
                        ToastUtils.showShort("请检查是否有安装微信客户端");

                    }
                    dissmissLoadingDialog();
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start shows the loading dialog. The error layout is hidden again only
                // when the network is available; offline, the previous error state stays visible.
                showLoadingDialog();
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    findViewById(R.id.rl_error).setVisibility(View.GONE);
                    mJsWebview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dissmissLoadingDialog();
                // For `COMMON_COMMON` and `COMMON_POST`, the page's own title replaces the title
                // passed in the intent once loading finishes.
                if (mType == COMMON_COMMON || mType == COMMON_POST) {
                    mTvTitle.setText(view.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error dismisses the loading dialog and swaps the WebView for the error
                // layout. The next page start reverses this only when the network is available.
                dissmissLoadingDialog();
                findViewById(R.id.rl_error).setVisibility(View.VISIBLE);
                mJsWebview.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        // `setSavePassword` is called only on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mJsWebview.getSettings().setSavePassword(false);
        }
    }

    /**
     * Dismisses the given dialog and ignores the index argument.
     */
    private static void dismissDialog(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key to the base class. The back key is not used to step back through the
        // WebView's history.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is dismissed and the delegate is told to clean up before the WebView
        // is destroyed, so the delegate can still reach the WebView.
        dissmissLoadingDialog();
        mCommonWebViewDelegate.onDestroy();
        if (mJsWebview != null) {
            mJsWebview.destroy();
        }
    }

}
