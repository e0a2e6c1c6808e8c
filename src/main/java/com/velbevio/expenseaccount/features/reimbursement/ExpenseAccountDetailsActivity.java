/*
 * Shows a reimbursement's detail page in a hosted fragment and, below it, a horizontal strip of
 * bill images whose first slot is always a plus placeholder. Images come from the server list the
 * presenter loads, from a restored unsent list, and from EventBus events for new, progressing,
 * deleted or scanned images. Each change is saved through the presenter so it can be offered again
 * later. The fragment talks back through ExpenseHandler: code 100 submits new images, 101 toggles
 * the strip, and anything else goes to the proxy. The activity talks to the fragment through
 * sendMessage.
 */
package com.velbevio.expenseaccount.features.reimbursement;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydavio.library.mvp.BaseMvpActivity;
import com.cydavio.library.utils.log.LogUtil;
import com.velbevio.expenseaccount.R;
import com.velbevio.expenseaccount.features.reimbursement.adapter.PhotoAdapter;
import com.velbevio.expenseaccount.features.reimbursement.contract.ExpenseAccountDetailsContract;
import com.velbevio.expenseaccount.features.reimbursement.presenter.ExpenseAccountDetailsPresenter;
import com.velbevio.weinicaishuicommonbusiness.common.bean.DeleteImageEven;
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement;
import com.velbevio.weinicaishuicommonbusiness.common.even.AppSelectBillEvent;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageDelEven;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;
import com.velbevio.weinicaishuicommonbusiness.common.even.NetworkEven;
import com.velbevio.weinicaishuicommonbusiness.common.even.ProgressEven;
import com.velbevio.weinicaishuicommonbusiness.common.even.ReLoadEven;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报销单详情：网页部分由 ExpenseAccountDetailsFragment 承载，下方为单据影像列表
 */
public class ExpenseAccountDetailsActivity extends BaseMvpActivity<ExpenseAccountDetailsContract.View, ExpenseAccountDetailsPresenter>
        implements ExpenseAccountDetailsContract.View, View.OnClickListener {

    /**
     * Message codes the fragment sends through the host handler; handleHostMessage passes any
     * other what value to the proxy.
     */
    static final int SUBMIT_BPO = 100;
    static final int SHOW_IMG_LIST = 101;

    Toolbar mCommonToolbar;
    TextView mTvImageCount;
    RecyclerView mRecPhoto;
    protected PhotoAdapter mPhotoAdapter;
    protected ExpenseAccountDetailsFragment mFragment;
    protected Reimbursement mReimbursement;
    protected int mUpdateType;
    protected boolean mIsNot;
    /**
     * Gets the view and presenter in initView and decides what the regenerate button does around
     * the submit step.
     */
    private ExpenseDetailProxy mExpenseDetailProxy = new ExpenseDetailProxyDefaultImpl();
    /**
     * Created in initVariable; initView hands it to the fragment and performSaveClick dispatches
     * through it, so both need it non-null.
     */
    private ExpenseHandler mHandler;
    /**
     * Starts true so the first "available" event does not trigger a re-upload; only a change from
     * unavailable to available does.
     */
    private boolean lastNetworkAvaiable = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_expense_account_details;
    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected boolean isHideStatusBar() {
        return false;
    }

    @Override
    public void initVariable() {
        mReimbursement = getIntent().getParcelableExtra("extra:reimbursement_item");
        mIsNot = getIntent().getBooleanExtra("extra:ISNOT", false);
        // Defaults to 1; getImage ignores ImageEven events whose uploadType differs, and the value
        // is passed on to the add-invoice screen.
        mUpdateType = getIntent().getIntExtra("extra:update_type", 1);
        mHandler = new ExpenseHandler(this);
    }

    @Override
    public void initView() {
        mCommonToolbar = findViewById(R.id.common_toolbar);
        mTvImageCount = findViewById(R.id.tv_image_count);
        mRecPhoto = findViewById(R.id.rec_photo);
        findViewById(R.id.tv_re_generate).setOnClickListener(this);
        mCommonToolbar.setTitle(ObjectUtils.isNotEmpty(mReimbursement.titleName) ? mReimbursement.titleName : "报销单详情");
        mCommonToolbar.setNavigationOnClickListener(view -> showExitPrompt());
        mExpenseDetailProxy.setView(this);
        mExpenseDetailProxy.setPresenter(getPresenter());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecPhoto.setLayoutManager(layoutManager);
        mPhotoAdapter = new PhotoAdapter(this);
        mRecPhoto.setAdapter(mPhotoAdapter);
        // Index 0 holds the placeholder for the whole life of the page; every loop, count and
        // insert below starts at index 1 because of it.
        List<ImageEven> imgList = new ArrayList<>();
        //添加一个加号图片
        imgList.add(new ImageEven());
        mPhotoAdapter.setDatas(imgList);
        mPhotoAdapter.setDelStatus(mIsNot);
        mPhotoAdapter.setOnItemClickListener((even, i) -> onPhotoClick(i));
        updateImageCount();

        // The cast assumes the route returns an ExpenseAccountDetailsFragment; setHostHandler is
        // what lets its messages reach handleHostMessage.
        mFragment = (ExpenseAccountDetailsFragment) ARouter.getInstance().build("/expense/expenseDetailFragment").navigation();
        mFragment.mReimbursement = mReimbursement;
        mFragment.setHostHandler(mHandler);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, mFragment).commit();
    }

    @Override
    public void initData() {
        // Server images are fetched only when the reimbursement already has an id; restoreImg
        // still runs so unsent images saved under this id can be offered back.
        if (ObjectUtils.isNotEmpty(mReimbursement.id)) {
            getPresenter().getBackendImage(mReimbursement.id);
        }
        //是否需要恢复上次未提交的图片
        getPresenter().restoreImg(mReimbursement.id);
    }

    @Override
    public ExpenseAccountDetailsPresenter createPresenter() {
        return new ExpenseAccountDetailsPresenter();
    }

    /**
     * Slot 0 opens the add-invoice screen. For other slots the passed list drops the placeholder,
     * so select_position is i - 1: tapping slot 3 opens item 2 of that list. Recognised bills
     * (non-empty billId) open in the image manager, others in a plain preview.
     */
    private void onPhotoClick(int i) {
        List<ImageEven> datas = mPhotoAdapter.getDatas();
        if (i == 0) {
            ARouter.getInstance().build("/invoice/addInvoice")
                    .withInt("extra:update_type", mUpdateType)
                    .withString("extra:reimb_id", mReimbursement.id)
                    .withString("extra:apply_reimb_no", mReimbursement.applyReimbNo)
                    .navigation();
            return;
        }
        ArrayList<ImageEven> list = new ArrayList<>(datas.subList(1, datas.size()));
        ImageEven item = datas.get(i);
        if (ObjectUtils.isNotEmpty(item.billId)) {
            // 已识别的票据进入影像管理
            ARouter.getInstance().build("/invoice/imageManager")
                    .withParcelableArrayList("extra:image_list", list)
                    .withInt("extra:select_position", i - 1)
                    .withString("extra:reimb_id", mReimbursement.id)
                    .withString("extra:apply_reimb_no", mReimbursement.applyReimbNo)
                    .withParcelable("extra:reimbursement_item", mReimbursement)
                    .withBoolean("is PRE_PASS", false)
                    .navigation();
        } else {
            ARouter.getInstance().build("/invoice/imagePreview")
                    .withString("imgUrl", item.imagePath)
                    .withParcelableArrayList("extra:image_list", list)
                    .withInt("extra:select_position", i - 1)
                    .navigation();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_re_generate) {
            // The proxy may take over the click entirely by returning true.
            if (mExpenseDetailProxy.doSomethingCheckWhenClickRegenerate(mPhotoAdapter)) {
                return;
            }
            // Size 1 means the list holds only the placeholder, i.e. no images at all.
            if (mPhotoAdapter.getDatas().size() == 1) {
                mExpenseDetailProxy.onRightClickWhenNoImg(mReimbursement);
                return;
            }
            // performSaveClick dispatches synchronously, so the upload check and the submit
            // request have already started before the proxy's follow-up step runs.
            performSaveClick();
            mExpenseDetailProxy.doSomethingAfterRegenerate(getPresenter(), mPhotoAdapter);
        }
    }

    /**
     * True when every image after the placeholder has progress 100; server images are set to 100
     * on arrival, so only local uploads can block. With no images it returns true.
     */
    private boolean isImageUploadCompleted() {
        for (int i = 1; i < mPhotoAdapter.getDatas().size(); i++) {
            if (mPhotoAdapter.getDatas().get(i).progress != 100) {
                return false;
            }
        }
        return true;
    }

    private void updateImageCount() {
        // Subtracts the placeholder: a list of four entries shows 3.
        mTvImageCount.setText("发票影像(" + (mPhotoAdapter.getDatas().size() - 1) + ")");
    }

    /**
     * Runs on the handler's looper for queued messages, or on the caller's thread for
     * performSaveClick's direct dispatch.
     */
    void handleHostMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case SUBMIT_BPO:
                // Refuses to submit while any upload is still in progress.
                if (!isImageUploadCompleted()) {
                    ToastUtils.showShort("图片还未上传完毕");
                    return;
                }
                // A non-empty id from the message wins; otherwise the reimbursement from the
                // intent supplies it.
                String reimbId = data.getString("reimbId");
                getPresenter().submitBpo(ObjectUtils.isNotEmpty(reimbId) ? reimbId : mReimbursement.id,
                        data.getString("applyReimbNo"), mPhotoAdapter.getDatas());
                break;
            case SHOW_IMG_LIST:
                hideOrShowImgList(data.getInt("isImgVisible"));
                break;
            default:
                // 网页对 INVOKE_JS 的应答(callBackData)
                LogUtil.d(TAG, "callBackData " + msg.what + ": " + data.getString("callBackData"));
                mExpenseDetailProxy.handleMessage(msg);
                break;
        }
    }

    @Override
    public void viewFinish() {
        finish();
    }

    @Override
    public void delayShowSuccessThenFinish(String state) {
        ToastUtils.showShort(state);
        // finish is posted 1000 ms later so the toast stays visible before the page closes.
        mRecPhoto.postDelayed(this::finish, 1000);
    }

    @Override
    public void setBackendImage(List<ImageEven> datas) {
        for (ImageEven item : datas) {
            // 后台已关联的图片，不可删除，也不再提交
            item.isJs = true;
            // Progress 100 also keeps these from blocking isImageUploadCompleted, and isJs keeps
            // them out of the saved list and the exit prompt.
            item.progress = 100;
        }
        // Inserted at index 1, right after the placeholder and ahead of any images already listed.
        mPhotoAdapter.getDatas().addAll(1, datas);
        mPhotoAdapter.notifyDataSetChanged();
        updateImageCount();
    }

    @Override
    public void restoreImageList(List<ImageEven> imageEvens) {
        // Restored images keep their saved progress; the presenter re-uploads the unfinished ones
        // right after this call.
        mPhotoAdapter.getDatas().addAll(1, imageEvens);
        mPhotoAdapter.notifyDataSetChanged();
        updateImageCount();
    }

    @Override
    public void hideOrShowImgList(int visibility) {
        mTvImageCount.setVisibility(visibility);
        mRecPhoto.setVisibility(visibility);
    }

    /**
     * 提交本单新增的图片
     */
    @Override
    public void performSaveClick() {
        // dispatchMessage calls the handler directly instead of queueing, so the submit runs
        // inside this call; the handler still drops it if the activity is finishing.
        Message message = Message.obtain();
        message.what = SUBMIT_BPO;
        Bundle bundle = new Bundle();
        bundle.putString("reimbId", mReimbursement.id);
        bundle.putString("applyReimbNo", mReimbursement.applyReimbNo);
        message.setData(bundle);
        mHandler.dispatchMessage(message);
    }

    @Override
    public void setRefresh(boolean refresh) {
        if (refresh) {
            // RESULT_OK tells the caller the reimbursement changed, and ReLoadEven is posted on
            // the default bus.
            setResult(RESULT_OK);
            EventBus.getDefault().post(new ReLoadEven());
        }
    }

    @Override
    public void showRestorePrompt() {
        // Cancel discards the saved list; confirm hands it to restoreImageList and restarts
        // unfinished uploads.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否恢复上次选取图片?")
                .setNegativeButton("取消", (dialog, which) -> getPresenter().clearImgList())
                .setPositiveButton("确定", (dialog, which) -> getPresenter().setRestoreImgList())
                .show();
    }

    /**
     * 交给网页fragment执行，如 INVOKE_JS
     */
    @Override
    public void sendMessage(Message msg) {
        // Depends on mFragment created in initView; the message is queued on the fragment's own
        // handler.
        mFragment.getFragmentHandler().sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event is taken over; repeats from a held key fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitPrompt();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaves at once when every image after the placeholder came from the server (isJs); otherwise
     * asks first, and confirming deletes the saved list for this reimbursement before finishing.
     */
    private void showExitPrompt() {
        boolean hasNewImg = false;
        for (int i = 1; i < mPhotoAdapter.getDatas().size(); i++) {
            if (!mPhotoAdapter.getDatas().get(i).isJs) {
                hasNewImg = true;
                break;
            }
        }
        if (!hasNewImg) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("你的图片未提交现在离开将清空内容\n是否确定离开？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    getPresenter().clearImgList();
                    finish();
                })
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getImage(ImageEven imageEven) {
        // Drops events meant for another upload type.
        if (mUpdateType != imageEven.uploadType) {
            return;
        }
        List<ImageEven> datas = mPhotoAdapter.getDatas();
        // Uses ImageEven equality: a match after the placeholder is replaced in place, while no
        // match, or a match on the placeholder itself, inserts the image right after the
        // placeholder.
        int position = datas.indexOf(imageEven);
        if (position > 0) {
            datas.set(position, imageEven);
        } else {
            datas.add(1, imageEven);
        }
        mPhotoAdapter.notifyDataSetChanged();
        // Saved on every change so restoreImg can offer the list again on a later visit.
        getPresenter().saveImgList(datas);
        updateImageCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setImageEvenList(List<ImageEven> list) {
        // Images are matched by id; each new one is inserted at index 1, so a batch [A, B] ends up
        // as [plus, B, A, ...].
        List<ImageEven> datas = mPhotoAdapter.getDatas();
        for (ImageEven scanImgEven : list) {
            boolean isContain = false;
            for (int i = 1; i < datas.size(); i++) {
                if (ObjectUtils.equals(datas.get(i).id, scanImgEven.id)) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                datas.add(1, scanImgEven);
            }
        }
        mPhotoAdapter.notifyDataSetChanged();
        getPresenter().saveImgList(datas);
        updateImageCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reCount(ImageDelEven even) {
        // Only persists the current list and recounts; nothing is removed here.
        getPresenter().saveImgList(mPhotoAdapter.getDatas());
        updateImageCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setProgress(ProgressEven even) {
        List<ImageEven> datas = mPhotoAdapter.getDatas();
        for (int i = 1; i < datas.size(); i++) {
            ImageEven image = datas.get(i);
            // Matches fileId against fileName and updates only the first match; the list is saved
            // only when an upload reaches 100, not on each progress step.
            if (even.fileId.equals(image.fileName)) {
                image.progress = even.progress;
                mPhotoAdapter.notifyDataSetChanged();
                if (100 == even.progress) {
                    getPresenter().saveImgList(datas);
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusDeleteImg(DeleteImageEven even) {
        List<ImageEven> datas = mPhotoAdapter.getDatas();
        for (int i = 1; i < datas.size(); i++) {
            // Only the first image with that path is removed; the count is refreshed even when
            // nothing matched.
            if (even.imgPath.equals(datas.get(i).imagePath)) {
                datas.remove(i);
                mPhotoAdapter.notifyDataSetChanged();
                getPresenter().saveImgList(datas);
                break;
            }
        }
        updateImageCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusNetworkOperation(NetworkEven even) {
        // Re-uploads only on a change from unavailable to available, not on every available event.
        if (even.isNetworkAvaiable() && !lastNetworkAvaiable) {
            getPresenter().restoreUploadImg(mPhotoAdapter.getDatas());
        }
        lastNetworkAvaiable = even.isNetworkAvaiable();
    }

    /**
     * 网页选择票据：打开票夹选择页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusSelectBill(AppSelectBillEvent event) {
        // The stored select_bill_url is the default; a non-empty data.url in the event JSON
        // overrides it, and a parse error keeps the default.
        String url = SPUtils.getInstance().getString("select_bill_url");
        try {
            JSONObject data = new JSONObject(event.data).optJSONObject("data");
            if (data != null && ObjectUtils.isNotEmpty(data.optString("url"))) {
                url = data.optString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ARouter.getInstance().build("/invoice/invoiceFolder").withString("extra:url", url).navigation();
    }

    /**
     * 网页fragment发来的消息：100 提交图片，101 显示/隐藏图片列表，其余为网页的应答
     */
    public static class ExpenseHandler extends Handler {

        /**
         * Weak so a queued message does not keep a destroyed activity alive.
         */
        WeakReference<ExpenseAccountDetailsActivity> activityReference;

        public ExpenseHandler(ExpenseAccountDetailsActivity activity) {
            this.activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ExpenseAccountDetailsActivity activity = activityReference.get();
            // Messages for a collected or finishing activity are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.handleHostMessage(msg);
        }
    }
}
