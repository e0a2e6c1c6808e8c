/*
 * Runs a reimbursement-creation screen that pairs a bridged web form with a native horizontal
 * strip of invoice images. The form page is loaded from a URL kept in shared preferences. A
 * delegate, either taken from the global expense config or built here around the web view,
 * registers the JavaScript handlers and creates the bill when images exist. The photo adapter's
 * list is the shared state: position 0 is a placeholder add tile and real images start at position
 * 1, so every count shown is size minus one. EventBus handlers add, replace, delete and track
 * upload progress of images, and the presenter saves the list so it can be restored on a later
 * visit.
 */
package com.velbevio.expenseaccount.features.reimbursement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydavio.library.mvp.BaseMvpActivity;
import com.cydavio.library.webview.OpenCameraAndFileWebChrome;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.velbevio.expenseaccount.R;
import com.velbevio.expenseaccount.common.ExpenseConfig;
import com.velbevio.expenseaccount.features.reimbursement.adapter.PhotoAdapter;
import com.velbevio.expenseaccount.features.reimbursement.contract.CreateExpenseContract;
import com.velbevio.expenseaccount.features.reimbursement.delegate.CreateExpenseDelegate;
import com.velbevio.expenseaccount.features.reimbursement.delegate.CreateExpenseDelegateImpl;
import com.velbevio.expenseaccount.features.reimbursement.presenter.CreateExpensePresenter;
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI;
import com.velbevio.weinicaishuicommonbusiness.common.api.delegate.ApiDelegate;
import com.velbevio.weinicaishuicommonbusiness.common.bean.AddOrder;
import com.velbevio.weinicaishuicommonbusiness.common.bean.DeleteImageEven;
import com.velbevio.weinicaishuicommonbusiness.common.bean.TicketBillImageBean;
import com.velbevio.weinicaishuicommonbusiness.common.callback.DialogCallback;
import com.velbevio.weinicaishuicommonbusiness.common.callback.JsonCallback;
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse;
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageDelEven;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;
import com.velbevio.weinicaishuicommonbusiness.common.even.NetworkEven;
import com.velbevio.weinicaishuicommonbusiness.common.even.ProgressEven;
import com.velbevio.weinicaishuicommonbusiness.common.utils.CommonUtil;
import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil;
import com.velbevio.weinicaishuicommonbusiness.common.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建报销
 */
public class CreateExpenseAccountActivity extends BaseMvpActivity<CreateExpenseContract.View, CreateExpensePresenter>
        implements CreateExpenseContract.View, View.OnClickListener {

    Toolbar mCommonToolbar;
    BridgeWebView mJsWebview;
    /**
     * Created with this activity and installed as the web view's chrome client in initWebview.
     */
    private OpenCameraAndFileWebChrome mOpenFileWebChromeClient = new OpenCameraAndFileWebChrome(this);
    /**
     * Assigned in initView. Bridge setup, activity results, add-order events and image-backed
     * creation all go through it, so it must be set before initJs runs.
     */
    private CreateExpenseDelegate mCreateExpenseDelegate;
    private PhotoAdapter mPhotoAdapter;
    RecyclerView mRecPhoto;
    TextView mTvImageCount;
    TextView tvCreate;
    TextView mTicketTipView;
    /**
     * Last known connectivity, starting as online. Only an offline-to-online change in
     * eventBusNetworkOperation triggers re-upload, so the first online event after launch does
     * nothing.
     */
    boolean lastNetworkAvaiable = true;

    /**
     * Read once from the global config; used only to build the packet upload parameters in
     * submitBpo.
     */
    private final ApiDelegate mApielegate = VelbevioConfig.getInstance().getApiDelegate();

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_expense_account;
    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected boolean isHideStatusBar() {
        return false;
    }

    /**
     * The order of steps matters. The web view is configured before the default delegate is built
     * around it, and the delegate exists before initJs asks it to register handlers. The adapter
     * and its placeholder tile must exist before restoreImg can hand back saved images.
     */
    @Override
    public void initView() {
        mCommonToolbar = findViewById(R.id.common_toolbar);
        mJsWebview = findViewById(R.id.js_webview);
        mRecPhoto = findViewById(R.id.rec_photo);
        mTvImageCount = findViewById(R.id.tv_image_count);
        tvCreate = findViewById(R.id.tv_create);
        mTicketTipView = findViewById(R.id.tv_ticket_show);

        findViewById(R.id.tv_re_generate).setOnClickListener(this);
        findViewById(R.id.tv_create).setOnClickListener(this);
        findViewById(R.id.tv_reload).setOnClickListener(this);
        imageEvenList = new ArrayList<>();

        mCommonToolbar.setNavigationOnClickListener(view -> showExitPrompt());
        // 添加Webview
        initWebview();
        // Passing 0 shows the tip at start when the config enables it.
        initTipShow(0);
        // A delegate supplied through the global config wins. Otherwise the default implementation
        // is built on this activity, the web view and the configured decorator.
        if (ObjectUtils.isNotEmpty(ExpenseConfig.getInstance().getCreateExpenseDelegate())) {
            mCreateExpenseDelegate = ExpenseConfig.getInstance().getCreateExpenseDelegate();
        } else {
            mCreateExpenseDelegate = new CreateExpenseDelegateImpl(this, mJsWebview,
                    ExpenseConfig.getInstance().getCreateExpenseDecorator());
        }
        // 加载url
        mJsWebview.loadUrl(SPUtils.getInstance().getString("create_reimb_url"));
        // Done after loadUrl, on the same web view the delegate was built with.
        initJs();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecPhoto.setLayoutManager(layoutManager);
        mPhotoAdapter = new PhotoAdapter(this);
        mRecPhoto.setAdapter(mPhotoAdapter);
        // Position 0 is the add tile and opens the add-invoice route with update type 2, the same
        // type getImage accepts. Any other position opens the preview without the placeholder. For
        // example, with [+, A, B], tapping B sends B's imagePath as imgUrl and the list [A, B].
        mPhotoAdapter.setOnItemClickListener((even, i) -> {
            if (i == 0) {
                ARouter.getInstance().build("/invoice/addInvoice").withInt("extra:update_type", 2).navigation();
            } else {
                ArrayList<ImageEven> list = new ArrayList<>(mPhotoAdapter.getDatas().subList(1, mPhotoAdapter.getDatas().size()));
                ARouter.getInstance().build("/invoice/imagePreview").withString("imgUrl", mPhotoAdapter.getDatas().get(i).imagePath).withParcelableArrayList("extra:image_list", list).navigation();
            }
        });
        List<ImageEven> imgList = new ArrayList<>();
        //添加一个加号图片
        imgList.add(new ImageEven());

        // Images passed in by the caller already exist on the server. They are flagged isNeedId so
        // submitBpo sends only their id, and they get progress 100 so the create button does not
        // wait for them.
        List<TicketBillImageBean> ticketBillImageList = getIntent().getParcelableArrayListExtra("extra:ticket_bill_image_list");

        //如果携带了凭证图片，则显示凭证影像
        if (!ObjectUtils.isEmpty(ticketBillImageList)) {
            for (TicketBillImageBean item : ticketBillImageList) {
                ImageEven imgEven = new ImageEven();
                imgEven.isNeedId = true;
                imgEven.imagePath = item.imgThumbUrl;
                imgEven.id = item.id;
                imgEven.progress = 100;
                imgList.add(imgEven);
            }
        }
        mPhotoAdapter.setDatas(imgList);
        // Subtracts the placeholder, so one placeholder plus two passed-in images shows (2).
        mTvImageCount.setText("发票影像(" + (mPhotoAdapter.getDatas().size() - 1) + ")");
        //是否需要恢复上次选取的图片
        getPresenter().restoreImg();
    }

    /**
     * Shows the configured tip only when the config flag is on and hasBill is 0; any other value
     * hides it.
     */
    private void initTipShow(int hasBill) {
        if (ExpenseConfig.getInstance().getShowTicketTip() && hasBill == 0) {
            mTicketTipView.setVisibility(View.VISIBLE);
            mTicketTipView.setText(ExpenseConfig.getInstance().getTicketTipWord());
        } else {
            mTicketTipView.setVisibility(View.GONE);
        }
    }

    private void initJs() {
        mCreateExpenseDelegate.initJS(mJsWebview);
    }

    /**
     * The visibility constant is passed straight to initTipShow as hasBill. Because View.VISIBLE
     * is 0, showing the list also shows the tip when it is enabled, while GONE or INVISIBLE hides
     * it.
     */
    public void setImgListVisible(int visible) {
        mTvImageCount.setVisibility(visible);
        initTipShow(visible);
        mRecPhoto.setVisibility(visible);

    }

    /**
     * Links the images to a bill that the page has just created; data is the page's JSON, whose
     * data object carries reimbId and applyReimbNo. New uploads first go to a packet endpoint,
     * whose answer lists the recognised bills. Those bills, plus the ids of existing images, are
     * then posted to the join URL from shared preferences.
     */
    public void submitBpo(String data) {
        // With only the placeholder there is nothing to attach, so the screen reports success and
        // closes at once.
        if (mPhotoAdapter.getDatas().size() == 1) {
            ToastUtils.showShort("提交成功");
            setResult(RESULT_OK);
            finish();
            return;
        }
        showLoadingDialog();
        try {
            JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
            String reimbId = jsonObject.optString("reimbId");

            /** 组装后台需要的数据 **/
            // 获取报销单图片
            String applyReimbNo = jsonObject.optString("applyReimbNo");
            List<ImageEven> uploadList = new ArrayList<>();
            List<ImageEven> module_list = new ArrayList<>();

            // Starts at 1 to skip the placeholder. Images without isNeedId were uploaded on this
            // screen and need packet registration; flagged ones are sent by id.
            for (int i = 1; i < mPhotoAdapter.getDatas().size(); i++) {
                ImageEven item = mPhotoAdapter.getDatas().get(i);
                if (!item.isNeedId) {
                    uploadList.add(item);
                } else {
                    module_list.add(item);
                }
            }
            if (!ObjectUtils.isEmpty(uploadList)) {
                ImageEven imageEven = uploadList.get(0);
                // The packet URL is the first upload's callBack with its last path segment
                // replaced. For example, a/b/upload becomes a/b/packet.json. lastIndexOf must find
                // a slash or substring throws.
                String callBack = imageEven.callBack.substring(0, imageEven.callBack.lastIndexOf("/")) + "/packet.json";
                Map<String, Object> packetJsonUpParam = mApielegate.getPacketJsonUpParam(uploadList, reimbId);

                OkGo.<Map<String, Object>>post(callBack)
                        .tag("callbackUrl")
                        .upJson(GsonUtil.toJson(packetJsonUpParam))
                        .execute(new JsonCallback<Map<String, Object>>() {
                            @Override
                            public void onSuccess(Response<Map<String, Object>> response) {
                                System.out.println(response.body());

                                // The packet answer supplies one packetId and packetCode, plus
                                // keyBillMap with one entry per recognised bill.
                                String packetId = (String) response.body().get("packetId");
                                String packetCode = (String) response.body().get("packetCode");
                                Map<String, Map<String, Object>> keyBillMap = (Map<String, Map<String, Object>>) response.body().get("keyBillMap");
                                List<Map<String, Object>> param = new ArrayList<>();
                                //循环提交识别出来的图片
                                for (Map.Entry<String, Map<String, Object>> item : keyBillMap.entrySet()) {
                                    // Each recognised bill becomes one attachment. fileName and
                                    // fileExt are read from the first upload item for every entry,
                                    // and fileExt keeps the dot, so a path ending in a.jpg gives
                                    // .jpg.
                                    Map<String, Object> subMap = new HashMap<>();
                                    Map<String, Object> value = item.getValue();
                                    System.out.println("value=" + value);

                                    subMap.put("packetId", packetId);
                                    subMap.put("packetCode", packetCode);
                                    subMap.put("barcode", value.get("billCode"));
                                    subMap.put("imageUrl", value.get("imageUrl"));
                                    subMap.put("imageThumbUrl", value.get("thumbnailUrl"));
                                    String fileExt = imageEven.imagePath.substring(imageEven.imagePath.lastIndexOf("."), imageEven.imagePath.length());
                                    subMap.put("fileName", imageEven.imageName);
                                    subMap.put("fileExt", fileExt);
                                    param.add(subMap);
                                }
                                //循环需要提交的图片
                                for (ImageEven item : module_list) {
                                    // Existing images are referenced by id alone.
                                    Map<String, Object> subMap = new HashMap<>();
                                    subMap.put("id", item.id);
                                    param.add(subMap);
                                }
                                // The body sent is params → {applyReimbNo, attachmentList}, with
                                // new-bill entries first and then id-only entries.
                                Map<String, Object> subMap = new HashMap<>();
                                subMap.put("applyReimbNo", applyReimbNo);
                                subMap.put("attachmentList", param);
                                Map<String, Object> resultInfoMap = new HashMap<>();
                                resultInfoMap.put("params", subMap);
                                // Only success of this join call clears the saved image list, sets
                                // RESULT_OK and closes the screen.
                                VelbevioAPI.joinPackUrl("joinPackUrl", SPUtils.getInstance().getString("join_pack_url"), resultInfoMap, new DialogCallback<LzyResponse<Map<String, Object>>>((Activity) mContext) {
                                    @Override
                                    public void onSuccess(Response<LzyResponse<Map<String, Object>>> response) {
                                        ToastUtils.showShort("提交成功");
                                        setResult(RESULT_OK);
                                        getPresenter().clearImgList();
                                        finish();
                                    }
                                });

                                // Runs once the join request has been dispatched, not when it
                                // completes.
                                dissmissLoadingDialog();
                            }

                            @Override
                            public void onError(Response<Map<String, Object>> response) {
                                // A failed packet call leaves the screen open, so the user can
                                // submit again.
                                response.getException().printStackTrace();
                                ToastUtils.showShort("提交失败");
                                dissmissLoadingDialog();
                            }
                        });
            } else {
                // Reached when every image came in with the intent or was otherwise flagged
                // isNeedId, so only ids are sent.
                if (!ObjectUtils.isEmpty(module_list)) {

                    //循环需要提交的图片
                    List<Map<String, Object>> param = new ArrayList<>();
                    for (ImageEven item : module_list) {
                        Map<String, Object> subMap = new HashMap<>();
                        subMap.put("id", item.id);
                        param.add(subMap);
                    }
                    Map<String, Object> subMap = new HashMap<>();
                    subMap.put("applyReimbNo", applyReimbNo);
                    subMap.put("attachmentList", param);
                    Map<String, Object> resultInfoMap = new HashMap<>();
                    resultInfoMap.put("params", subMap);
                    VelbevioAPI.joinPackUrl("joinPackUrl", SPUtils.getInstance().getString("join_pack_url"), resultInfoMap, new DialogCallback<LzyResponse<Map<String, Object>>>((Activity) mContext) {
                        @Override
                        public void onSuccess(Response<LzyResponse<Map<String, Object>>> response) {
                            ToastUtils.showShort("提交成功");
                            setResult(RESULT_OK);
                            getPresenter().clearImgList();
                            finish();
                        }
                    });
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * tv_create starts bill creation and tv_reload reloads the web page, which is the button in
     * the error layout.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_create) {
            // Every real image must report progress 100 before a bill with images can be created.
            boolean isImageUploadCompleted = true;
            //判断当前的图片上传是否全部完成
            for (int i = 1; i < mPhotoAdapter.getDatas().size(); i++) {
                if (mPhotoAdapter.getDatas().get(i).progress != 100) {
                    isImageUploadCompleted = false;
                    break;
                }
            }
            // With no images the page is told directly that there is no bill (hasBill "0"), and no
            // upload check applies.
            if (mPhotoAdapter.getDatas().size() == 1) {
                // 禁用按钮，防止未创建完成就点击
                tvCreate.setEnabled(false);
                tvCreate.setBackgroundColor(getResources().getColor(R.color.gray));
                // Payload shape: {"success":"1","code":"200","data":{"hasBill":"0"}}.
                JSONObject jsonObject = new JSONObject();
                JSONObject jData = new JSONObject();
                // 创建报销单,没有提交图片
                try {
                    jsonObject.put("success", "1");
                    jsonObject.put("code", "200");
                    jData.put("hasBill", "0");
                    jsonObject.put("data", jData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The button is re-enabled only inside this reply callback. If the page never
                // answers, the button stays disabled and gray.
                mJsWebview.callHandler("MS_AppPostCeateReimb", jsonObject.toString(),
                        data -> {
                            // 恢复提交
                            tvCreate.setEnabled(true);
                            tvCreate.setBackgroundColor(getResources().getColor(R.color.colorAccent));

                            // A success reply closes the screen; a failure reply changes nothing
                            // beyond the re-enabled button.
                            CommonUtil.jsHandle(data, object -> {
                                finish();
                            }, object -> {

                            });
                        });
            } else {
                // Returns before disabling, so the user can simply tap again later.
                if (!isImageUploadCompleted) {
                    ToastUtils.showShort("图片还未上传完毕");
                    return;
                }
                // 禁用按钮，防止未创建完成就点击
                tvCreate.setEnabled(false);
                tvCreate.setBackgroundColor(getResources().getColor(R.color.gray));

                // Same payload as the no-image case but with hasBill "1".
                JSONObject js = new JSONObject();
                JSONObject dataJs = new JSONObject();
                try {
                    js.put("success", "1");
                    js.put("code", "200");
                    dataJs.put("hasBill", "1");
                    js.put("data", dataJs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The delegate receives the full list including the placeholder, the payload and
                // the disabled button.
                mCreateExpenseDelegate.createExpenseWhenHasImg(mPhotoAdapter.getDatas(), js.toString(), tvCreate);
            }
        } else if (id == R.id.tv_reload) {
            mJsWebview.reload();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results reach the delegate; cancelled ones are dropped here.
        if (resultCode == RESULT_OK) {
            mCreateExpenseDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles single-image events posted on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getImage(ImageEven imgaEven) {
        // 2是新建报销，其他类型不处理
        if (2 != imgaEven.uploadType) {
            return;
        }
        List<ImageEven> datas = mPhotoAdapter.getDatas();
        // Lookup uses the list's indexOf, so the match follows ImageEven's equals.
        int position = datas.indexOf(imgaEven);
        if (position != -1) {
            // A known image is replaced in place and the list is saved through the presenter.
            datas.set(position, imgaEven);
            mPhotoAdapter.notifyDataSetChanged();
            getPresenter().saveImgList(mPhotoAdapter.getDatas());
        } else {
            // A new image goes right after the placeholder, so the newest image is shown first.
            // This path does not save the list; saving happens when setProgress sees 100.
            mPhotoAdapter.getDatas().add(1, imgaEven);
            mPhotoAdapter.notifyDataSetChanged();
        }

        mTvImageCount.setText("发票影像(" + (mPhotoAdapter.getDatas().size() - 1) + ")");
    }

    /**
     * Only refreshes the count; the removal itself happens wherever this event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reCount(ImageDelEven even) {
        mTvImageCount.setText("发票影像(" + (mPhotoAdapter.getDatas().size() - 1) + ")");
    }

    /**
     * Matches the event's fileId against each image's fileName from position 1 on, updates only
     * the first match, and saves the list once that upload reaches 100.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setProgress(ProgressEven even) {
        List<ImageEven> datas = mPhotoAdapter.getDatas();
        for (int i = 1; i < datas.size(); i++) {
            ImageEven image = mPhotoAdapter.getDatas().get(i);
            if (even.fileId.equals(image.fileName)) {
                image.progress = even.progress;
                mPhotoAdapter.notifyDataSetChanged();
                if (100 == even.progress) {
                    getPresenter().saveImgList(mPhotoAdapter.getDatas());
                }
                break;
            }
        }
    }

    /**
     * Removes the first image whose imagePath equals the event's path. The search starts at 1, so
     * the placeholder can never be removed. The count is refreshed even when nothing matched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusDeleteImg(DeleteImageEven even) {
        int position = -1;
        for (int i = 1; i < mPhotoAdapter.getDatas().size(); i++) {
            ImageEven item = mPhotoAdapter.getDatas().get(i);
            if (even.imgPath.equals(item.imagePath)) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            mPhotoAdapter.getDatas().remove(position);
            mPhotoAdapter.notifyDataSetChanged();
            getPresenter().saveImgList(mPhotoAdapter.getDatas());
        }
        mTvImageCount.setText("发票影像(" + (mPhotoAdapter.getDatas().size() - 1) + ")");
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed after the base class has finished its own teardown.
        super.onDestroy();
        if (null != mJsWebview) {
            mJsWebview.destroy();
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initVariable() {

    }

    /**
     * Enables JavaScript, DOM storage, the database and app caches under this app's private
     * directories, and file and content access. It then installs the bridge client that also
     * drives the loading dialog and the error layout.
     */
    private void initWebview() {
        mJsWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mJsWebview.getSettings().setJavaScriptEnabled(true);
        mJsWebview.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes.
        mJsWebview.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);//设置缓存大小，我们设置为8M

        mJsWebview.getSettings().setDatabaseEnabled(true);
        mJsWebview.getSettings().setGeolocationEnabled(true);
        String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
        // getDir creates the private directory if it is missing; the same path serves the database
        // and geolocation storage.
        String databaseDir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        mJsWebview.getSettings().setDatabasePath(databaseDir);
        mJsWebview.getSettings().setGeolocationDatabasePath(databaseDir);
        mJsWebview.getSettings().setAppCachePath(appCacheDir);

        mJsWebview.getSettings().setAllowFileAccess(true);
        mJsWebview.getSettings().setAllowContentAccess(true);
        mJsWebview.getSettings().setSaveFormData(false);
        mJsWebview.getSettings().setUseWideViewPort(true);
        mJsWebview.getSettings().setLoadWithOverviewMode(true);
        mJsWebview.getSettings().setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets the page load some insecure resources over a secure page on
            // API 21 and later.
            mJsWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Bridge messages that name no registered handler go to the DefaultHandler.
        mJsWebview.setDefaultHandler(new DefaultHandler());
        String ua = mJsWebview.getSettings().getUserAgentString();
        // Appends a product token with the app's version name to the stock user agent, so the page
        // can recognise this client.
        mJsWebview.getSettings().setUserAgentString(ua + " Velbevio-MS/" + AppUtils.getAppVersionName());
        mJsWebview.setWebChromeClient(mOpenFileWebChromeClient);
        mJsWebview.setWebViewClient(new BridgeWebViewClient(mJsWebview) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer instead of loading. The link is consumed even when no
                // dialer exists; that case is only logged.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading dialog opens on each page start. The error layout is hidden only
                // when the network is available, so an offline reload keeps the error screen.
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

                // evaluateJavascript needs API 19. The two styles turn off text selection and the
                // long-press callout on the page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mJsWebview.evaluateJavascript("document.documentElement.style.webkitUserSelect='none'", null);
                    mJsWebview.evaluateJavascript("document.documentElement.style.webkitTouchCallout='none'", null);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dissmissLoadingDialog();
                // Any load error swaps the web view for the error layout, whose reload button
                // calls reload.
                findViewById(R.id.rl_error).setVisibility(View.VISIBLE);
                mJsWebview.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Saving passwords can only be switched off this way on API 18 and below.
            mJsWebview.getSettings().setSavePassword(false);
        }
    }

    /**
     * 捕获返回键，弹出退出提示
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press goes to the exit prompt; repeats while the key is held fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitPrompt();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both exits clear the saved list through the presenter, so leaving discards the images
     * instead of offering them for restore next time.
     */
    private void showExitPrompt() {
        //只有默认的+号图片时直接退出，否则弹出提示
        if (mPhotoAdapter.getDatas().size() == 1) {
            getPresenter().clearImgList();
            finish();
        } else {
            new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("你的报销单未提交现在离开将清空内容\n是否确定离开？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", (dialog, which) -> {                                    //清空所有图片
                        getPresenter().clearImgList();
                        finish();
                    })
                    .show();
        }
    }

    private List<ImageEven> imageEvenList;

    /**
     * Merges a posted batch of images after the placeholder. Each insert goes to position 1, so
     * the batch ends up reversed: [A, B, C] becomes [+, C, B, A]. The list is saved after every
     * insert.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setImageEvenList(List<ImageEven> list) {
        List<ImageEven> datas = mPhotoAdapter.getDatas();
        //只有默认加号图片时，添加所有图片
        if (datas.size() == 1) {
            for (int i = 0; i < list.size(); i++) {
                mPhotoAdapter.getDatas().add(1, list.get(i));
                getPresenter().saveImgList(mPhotoAdapter.getDatas());
            }
        } else {
            // When images already exist, only those whose id is not yet present are added,
            // compared by string equality.
            for (ImageEven scanImgEven : list) {
                boolean isContain = false;
                for (int i = 1; i < datas.size(); i++) {
                    if (datas.get(i).id.equals(scanImgEven.id)) {
                        isContain = true;
                        break;
                    }
                }
                if (!isContain) {
                    mPhotoAdapter.getDatas().add(1, scanImgEven);
                    getPresenter().saveImgList(mPhotoAdapter.getDatas());
                }
            }
        }
        mPhotoAdapter.notifyDataSetChanged();
        mTvImageCount.setText("发票影像(" + (mPhotoAdapter.getDatas().size() - 1) + ")");
    }

    /**
     * ButterKnife binds only after the base class has finished onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public CreateExpensePresenter createPresenter() {
        return new CreateExpensePresenter();
    }

    /**
     * Tracks three cases: online and already online (nothing), back online after being offline
     * (re-upload), and offline (remember it). The full list, including the placeholder, is handed
     * to the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusNetworkOperation(NetworkEven even) {
        if (even.isNetworkAvaiable() && lastNetworkAvaiable) {
            lastNetworkAvaiable = true;
        } else if (even.isNetworkAvaiable() && !lastNetworkAvaiable) {
            lastNetworkAvaiable = true;
            List<ImageEven> list = mPhotoAdapter.getDatas();
            getPresenter().restoreUploadImg(list);
        } else {
            lastNetworkAvaiable = false;
        }
    }

    /**
     * Passes the order's JSON to the delegate's create callback when one is set; otherwise the
     * event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusAddOrder(AddOrder order) {
        if (null != mCreateExpenseDelegate.getCreateFunc()) {
            mCreateExpenseDelegate.getCreateFunc().onCallBack(order.jsonObject);
        }
    }

    /**
     * Inserts the restored images after the placeholder in their given order, then refreshes the
     * strip and the count.
     */
    @Override
    public void setRestoreImage(List<ImageEven> list) {
        // 恢复图片
        mPhotoAdapter.getDatas().addAll(1, list);
        mPhotoAdapter.notifyDataSetChanged();
        mTvImageCount.setText("发票影像(" + (mPhotoAdapter.getDatas().size() - 1) + ")");
    }

    /**
     * Cancel discards the saved list through the presenter. Confirm asks the presenter to supply
     * the saved images for restoring.
     */
    @Override
    public void showRestoreImgDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否恢复上次选取图片?")
                .setNegativeButton("取消", (dialog, which) -> {
                    getPresenter().clearImgList();
                })
                .setPositiveButton("确定", (dialog, which) -> {
                    getPresenter().setRestoreImgList();
                })
                .show();
    }
}
