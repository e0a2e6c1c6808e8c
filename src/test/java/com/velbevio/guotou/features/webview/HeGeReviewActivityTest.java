/*
 * Opens HeGeReviewActivity through its route with a bill id and returns its bridge web view. The
 * tests check that the loaded URL is the stored audit page plus the id. They then send page
 * messages through the bridge. A successful error-image message opens PreviewImageActivity, a
 * failed one opens nothing, and a logout message opens LoginActivity.
 */
package com.velbevio.guotou.features.webview;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.velbevio.guotou.R;
import com.velbevio.invoicefolder.features.imagehandle.PreviewImageActivity;
import com.velbevio.login.features.login.LoginActivity;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The pre-audit result page (route /app/HeGeReviewActivity, ReviewResultsFragment). */
public class HeGeReviewActivityTest extends RoboTest {

    private BridgeWebView openReview(String id) {
        // The stored page URL already has a query, so the activity must append the id with "&",
        // e.g. "…?token=t" plus id 42 becomes "…?token=t&misId=42".
        SPUtils.getInstance().put("audit_result_page_url", server.url() + "h5/auditResult.htm?token=t");
        ARouter.getInstance().build("/app/HeGeReviewActivity").withString("extra:idididi", id).navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        HeGeReviewActivity review = Robolectric.buildActivity(HeGeReviewActivity.class, intent).setup().get();
        // Idles the looper so the web view's load has run before getLastLoadedUrl is read.
        shadowOf(Looper.getMainLooper()).idle();
        return review.findViewById(R.id.webview);
    }

    @Test
    public void reviewLoadsTheAuditPageOfTheBillAndPreviewsItsErrorImage() {
        BridgeWebView web = openReview("42");
        assertEquals(server.url() + "h5/auditResult.htm?token=t&misId=42", shadowOf(web).getLastLoadedUrl());

        String image = server.url() + "files/err.jpg";
        // Here data is itself a JSON string (escaped quotes) holding the url, not a nested object.
        pageSends(web, "MS_AppShowErrorInfoWithImage", "{\"success\":\"1\",\"data\":\"{\\\"url\\\":\\\"" + image + "\\\"}\"}");
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(image, preview.getStringExtra("imgUrl"));
        // The image also comes back as the first entry of the image list, not only as imgUrl.
        List<ImageEven> images = preview.getParcelableArrayListExtra("extra:image_list");
        assertEquals(image, images.get(0).imagePath);

        pageSends(web, "MS_AppLogout", "{}");
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** An error message that the page marks as failed opens no preview. */
    @Test
    public void failedErrorMessageOpensNoPreview() {
        BridgeWebView web = openReview("43");
        // Same shape as the good message, but success "0", so no activity may be started.
        pageSends(web, "MS_AppShowErrorInfoWithImage", "{\"success\":\"0\",\"data\":\"{\\\"url\\\":\\\"x.jpg\\\"}\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
