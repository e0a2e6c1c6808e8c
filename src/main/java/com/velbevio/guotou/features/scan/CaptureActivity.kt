/*
 * Reads a QR code from a still image and returns its text to the caller. If the caller passes a
 * file path, onCreate decodes it at once. Otherwise it opens the system image picker, and
 * onActivityResult decodes the chosen content URI. Both paths end in finishWith, which runs
 * decode, sets the result only on success, and always closes the screen.
 */
package com.velbevio.guotou.features.scan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * 扫码：识别 "extra:image_path" 给出的图片（没有时从相册选一张）中的二维码，
 * 以 RESULT_OK 把文字放在 "result" 中返回；相机画面由设备提供，这里不取
 */
class CaptureActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra(EXTRA_IMAGE_PATH)
        if (path != null) {
            // decodeFile gives null for an unreadable or non-image file, which finishWith turns
            // into the "not found" toast.
            finishWith(BitmapFactory.decodeFile(path))
        } else if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            startActivityForResult(pick, PICK_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick or a foreign request code closes the screen without setResult, so the
        // caller sees RESULT_CANCELED.
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || uri == null) {
            finish()
            return
        }
        finishWith(contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) })
    }

    private fun finishWith(bitmap: Bitmap?) {
        val text = bitmap?.let { decode(it) }
        // On failure no result is set, so the caller gets RESULT_CANCELED and no "result" extra.
        if (text == null) {
            ToastUtils.showShort("未识别到二维码")
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra("result", text))
        }
        finish()
    }

    private fun decode(bitmap: Bitmap): String? {
        // One ARGB int per pixel, row by row; a 100×80 bitmap fills 8000 entries.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            // TRY_HARDER spends more time searching the image; any ReaderException (not found,
            // checksum or format) becomes null.
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
        } catch (e: ReaderException) {
            null
        }
    }

    companion object {
        const val EXTRA_IMAGE_PATH = "extra:image_path"
        private const val PICK_IMAGE = 1
    }
}
