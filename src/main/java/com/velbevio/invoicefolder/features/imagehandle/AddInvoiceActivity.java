/*
 * Lets the user add bill images, either from the camera or as one or more picks from the gallery,
 * and then uploads each one. onClick starts the camera with an output file kept in mCameraFile, or
 * starts a multi-select picker. onActivityResult collects the results into a list of files, and
 * addFile copies content URIs into the cache first. upload is then called once per file, and the
 * screen closes after the loop. The reimbursement and bill-pack ids read in init go with every
 * upload, but only when they are not empty.
 */
package com.velbevio.invoicefolder.features.imagehandle;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.velbevio.invoicefolder.R;
import com.velbevio.weinicaishuicommonbusiness.common.api.ApiUrl;
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加票据影像：拍照（VelbevioConfig 允许时）或从相册选取，逐张上传；每张先以 ImageEven 发出，上传中发 ProgressEven，
 * 完成后再发一次带服务器信息的同一 ImageEven（uploadType 为 extra:update_type）
 */
public class AddInvoiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 上传地址（baseUrl 下）；同目录的 packet.json 为提交报销单时的打包地址
     */
    private static final String UPLOAD_PATH = "appRh/bill/uploadImage.json";
    /**
     * Request codes that let onActivityResult tell a camera result from a picker result.
     */
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_ALBUM = 102;

    /**
     * Defaults to 1 when the caller passes no "extra:update_type"; copied into every ImageEven as
     * uploadType.
     */
    private int mUpdateType;
    /**
     * Both ids are optional; upload sends each one only when it is not empty.
     */
    private String mReimbId;
    private String mBillPackId;
    /**
     * Set in onClick just before the camera starts and read back in onActivityResult, since the
     * camera's result intent does not carry the photo.
     */
    private File mCameraFile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_invoice;
    }

    @Override
    protected void init(Bundle savedInstanceState, View rootView) {
        mUpdateType = getIntent().getIntExtra("extra:update_type", 1);
        mReimbId = getIntent().getStringExtra("extra:reimb_id");
        mBillPackId = getIntent().getStringExtra("extra:bill_pack_id");
        findViewById(R.id.tv_camera).setOnClickListener(this);
        // 集成的 app 不允许拍照时只能从相册选取
        if (!VelbevioConfig.getInstance().getCanTakePhoto()) {
            findViewById(R.id.tv_camera).setVisibility(View.GONE);
        }
        findViewById(R.id.tv_album).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_camera) {
            // A fresh file per shot, so an earlier photo in the cache is never overwritten.
            mCameraFile = newImageFile();
            // getUriForFile throws IllegalArgumentException unless a FileProvider with this
            // authority is declared and its paths cover cache/invoice.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".invoice.fileprovider", mCameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Without write permission on the URI, the camera app could not save into this app's
            // cache file.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else if (id == R.id.tv_album) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // With multiple selection the picker may return the images as ClipData rather than a
            // single data URI, which is why onActivityResult checks both.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, REQUEST_ALBUM);
        } else if (id == R.id.tv_cancel) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel the screen stays open, so the user can pick again or press cancel.
        if (resultCode != RESULT_OK) {
            return;
        }
        List<File> files = new ArrayList<>();
        if (requestCode == REQUEST_CAMERA) {
            // A camera can report RESULT_OK without writing anything; a missing or zero-length
            // file is left out, and the "no image" toast follows.
            if (mCameraFile != null && mCameraFile.length() > 0) {
                files.add(mCameraFile);
            }
        } else if (requestCode == REQUEST_ALBUM && data != null) {
            // Multi-select returns ClipData; a picker that allows only one image returns it
            // through getData instead.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    addFile(files, clipData.getItemAt(i).getUri());
                }
            } else {
                addFile(files, data.getData());
            }
        } else {
            // An unknown request code, or a picker result with no intent, is ignored silently,
            // without the toast.
            return;
        }
        if (files.isEmpty()) {
            ToastUtils.showShort("没有读取到图片");
            return;
        }
        for (File file : files) {
            upload(file);
        }
        // Closes right after the loop has called upload for every file.
        finish();
    }

    private void addFile(List<File> files, Uri uri) {
        if (uri == null) {
            return;
        }
        // A file URI already names a readable path, so it is used as it is and not copied.
        if ("file".equals(uri.getScheme())) {
            files.add(new File(uri.getPath()));
            return;
        }
        // 相册返回的 content:// 图片复制到缓存目录后上传
        File file = newImageFile();
        // Both streams close when the block ends; on any failure the image is left out of the list
        // and the others go on.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks; a 20,000-byte image takes reads of 8192, 8192 and 3616 bytes
            // before read returns -1.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            files.add(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File newImageFile() {
        File dir = new File(getCacheDir(), "invoice");
        // The result of mkdirs is ignored because the folder usually already exists after the
        // first image.
        dir.mkdirs();
        return new File(dir, "IMG_" + System.nanoTime() + ".jpg");
    }

    /**
     * Each file gets its own ImageEven, which is posted first and then handed to the upload, so
     * listeners learn of the image before any upload progress.
     */
    private void upload(File file) {
        String url = ApiUrl.getBaseUrl() + UPLOAD_PATH;
        ImageEven imageEven = new ImageEven();
        imageEven.imagePath = file.getAbsolutePath();
        imageEven.imageName = file.getName();
        imageEven.fileName = file.getName();
        imageEven.uploadType = mUpdateType;
        // callBack carries the full upload URL, base URL plus UPLOAD_PATH.
        imageEven.callBack = url;
        EventBus.getDefault().post(imageEven);

        // Only non-empty ids are sent; with reimbId "R1" and no bill pack, the map is
        // {reimbId=R1}.
        Map<String, String> extra = new HashMap<>();
        if (ObjectUtils.isNotEmpty(mReimbId)) {
            extra.put("reimbId", mReimbId);
        }
        if (ObjectUtils.isNotEmpty(mBillPackId)) {
            extra.put("billPackId", mBillPackId);
        }
        // The same ImageEven instance posted above is given to the upload together with the file
        // and the id map.
        VelbevioAPI.uploadImage(imageEven, file, extra);
    }
}
