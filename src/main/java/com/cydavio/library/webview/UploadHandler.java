package com.cydavio.library.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;

/*UploadHandler 负责处理 webview 的文件选择请求
* 作用:主要是负责跳转相机/相册/声音等，并把结果回传给 webview*/

public class UploadHandler {

    /*
     * The Object used to inform the WebView of the file to upload.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Set by createCameraIntent. onResult uses it when the camera returns no intent.
     */
    private String mCameraFilePath;

    private boolean mHandled;

    private boolean mCaughtActivityNotFoundException;

    String getFilePath() {
        return mCameraFilePath;
    }

    boolean handled() {
        return mHandled;
    }

    /**
     * Request code for startActivityForResult. The host activity's onActivityResult then feeds the
     * result back through WebViewFileInterface.
     */
    public static final int FILE_SELECTED = 199;

    public void onResult(int resultCode, Intent intent) {
        // The cancel from the fallback launch is skipped without calling mUploadMessage, so the
        // request stays pending.
        if (resultCode == Activity.RESULT_CANCELED && mCaughtActivityNotFoundException) {
            // Couldn't resolve an activity, we are going to try again so skip
            // this result.
            mCaughtActivityNotFoundException = false;
            return;
        }
        Uri result = null;
        if (intent != null) {
            if (resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
        }
        // With EXTRA_OUTPUT set, the camera returns RESULT_OK and no intent. The photo is then
        // read from mCameraFilePath.
        if (result == null && intent == null && resultCode == Activity.RESULT_OK) {
            File cameraFile = new File(mCameraFilePath);
            if (cameraFile.exists()) {
                result = Uri.fromFile(cameraFile);
                // Broadcast to the media scanner that we have a new photo
                // so it will be added into the gallery for the user.
                ActivityUtils.getTopActivity().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
            }
        }
        //将选择结果回传给 webview
        mUploadMessage.onReceiveValue(result);
        mHandled = true;
        mCaughtActivityNotFoundException = false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                         String capture) {
        // One handler serves one request: once mUploadMessage is set, later calls are ignored.
        if (mUploadMessage != null) {
            return;
        }
        mUploadMessage = uploadMsg;
        String acceptTypes[] = acceptType.split(";");
        // 使用";"分割acceptType，然后根据标签跳转不同的界面。默认的话是文件选择-》拍照/录像/文件
        String filterType = acceptTypes[0];

        //capture 为 filesystem 时，从 acceptType 中的 capture=xxx 取值
        String captureSource = "";
        // null or empty capture defaults captureSource to "filesystem". The scan below runs only
        // when the passed capture is exactly "filesystem".
        if (capture != null && capture.length() > 0) {
            captureSource = capture;
        } else {
            captureSource = "filesystem";
        }
        if ("filesystem".equals(capture)) {
            //多个 capture=xxx 时取最后一个
            for (String part : acceptTypes) {
                // "capture=camcorder".split("=") , value[0]="capture",value[1]="camcorder"
                String[] value = part.split("=");
                if (value.length == 2 && "capture".equals(value[0])) {
                    captureSource = value[1];
                }
            }
        }

        /*重置相机文件路径*/
        mCameraFilePath = null;

        //根据 capture 值直接打开相机/录像/录音，否则弹出对应类型的选择器
        if (filterType.equals("image/*")) {
            // Only capture=camera skips the chooser and opens the camera directly.
            if (captureSource.equals("camera")) {
                startActivity(createCameraIntent());
                return;
            }
            // The chooser offers the camera next to the image picker. This also sets
            // mCameraFilePath even if the user then picks a file.
            Intent chooser = createChooserIntent(createCameraIntent());
            chooser.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("image/*"));
            startActivity(chooser);
            return;
        } else if (filterType.equals("video/*")) {
            if (captureSource.equals("camcorder")) {
                startActivity(createCamcorderIntent());
                return;
            }
            Intent chooser = createChooserIntent(createCamcorderIntent());
            chooser.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("video/*"));
            startActivity(chooser);
            return;
        } else if (filterType.equals("audio/*")) {
            if (captureSource.equals("microphone")) {
                startActivity(createSoundRecorderIntent());
                return;
            }
            Intent chooser = createChooserIntent(createSoundRecorderIntent());
            chooser.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("audio/*"));
            startActivity(chooser);
            return;
        }
        //执行之后会回到 onActivityResult 方法
        startActivity(createDefaultOpenableIntent());
    }

    //在栈顶 activity 中启动选择界面
    private void startActivity(Intent intent) {
        try {
            ActivityUtils.getTopActivity().startActivityForResult(intent, FILE_SELECTED);
        } catch (ActivityNotFoundException e) {
            // No installed app was able to handle the intent that
            // we sent, so fallback to the default file upload control.
            try {
                // Set before the fallback launch, so onResult skips a cancel coming from it.
                mCaughtActivityNotFoundException = true;
                ActivityUtils.getTopActivity().startActivityForResult(createDefaultOpenableIntent(), FILE_SELECTED);
            } catch (ActivityNotFoundException e2) {
                // Nothing can return us a file, so file upload is effectively disabled.
                ToastUtils.showLong("File uploads are disabled");
            }
        }
    }

    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // actions including the camera, camcorder and sound
        // recorder where available.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // The default chooser includes the camera intent, so mCameraFilePath is set here too.
        Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(), createSoundRecorderIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择操作");
        return chooser;
    }

    private Intent createOpenableIntent(String type) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(type);
        return i;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //照片存放在 DCIM/browser-photos 目录
        final File imageStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        final File fileRoot = new File(imageStorageDir.getAbsolutePath() + File.separator + "browser-photos");
        fileRoot.mkdirs();
        // The file is named from System.currentTimeMillis() plus ".jpg" under DCIM/browser-photos.
        mCameraFilePath = fileRoot.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        final File photoFile = new File(mCameraFilePath);
        final Uri outFileUri = Uri.fromFile(photoFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outFileUri);
        return cameraIntent;
    }

    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }
}
