/*
 * Opens AddInvoiceActivity through its route with update type 2 and collects what it posts on the
 * default EventBus. The album test checks several things: the camera entry is hidden by default,
 * an empty pick gives a toast and keeps the screen open, and a picked file finishes the screen.
 * The uploaded file must then come back as an ImageEven with a server id, progress 100, the update
 * type and the local path, plus a final ProgressEven with the file's URL. The camera test turns on
 * photo taking first and writes the shot into the file that the capture URI names.
 */
package com.velbevio.invoicefolder.features.imagehandle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velbevio.invoicefolder.R;
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;
import com.velbevio.weinicaishuicommonbusiness.common.even.ProgressEven;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** /invoice/addInvoice picks images (or shoots them where the app allows the camera), uploads them with progress and posts them with the update type. */
public class AddInvoiceActivityTest extends RoboTest {

    /**
     * Subscriber for the screen's EventBus posts. The lists are copy-on-write so that events added
     * from another thread can be read while waitFor polls them.
     */
    public static class Posts {
        final List<ImageEven> images = new CopyOnWriteArrayList<>();
        final List<ProgressEven> progress = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(ImageEven e) {
            images.add(e);
        }

        @Subscribe
        public void on(ProgressEven e) {
            progress.add(e);
        }
    }

    private final Posts posts = new Posts();

    private AddInvoiceActivity openByRoute() throws Exception {
        loginAs("alice", "pw1234");
        // Registered before the route opens the screen, so no post from its startup or upload is
        // missed.
        EventBus.getDefault().register(posts);
        // Update type 2 here must come back as uploadType on the posted image.
        ARouter.getInstance().build("/invoice/addInvoice").withInt("extra:update_type", 2).navigation();
        return Robolectric.buildActivity(AddInvoiceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The uploaded image as the subscribers get it once the server has it. */
    private ImageEven uploaded() {
        // Images posted before the server has answered have no id, so only the first one with an
        // id counts.
        waitFor(() -> posts.images.stream().anyMatch(e -> e.id != null));
        return posts.images.stream().filter(e -> e.id != null).findFirst().get();
    }

    @Test
    public void albumPickUploadsAndPostsTheImageWithItsUpdateType() throws Exception {
        AddInvoiceActivity a = openByRoute();
        // Photo taking is not enabled in this test, so the camera entry must be hidden.
        assertEquals("the app allows no camera", View.GONE, a.findViewById(R.id.tv_camera).getVisibility());
        a.findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // An OK result with no data URI must produce a toast and leave the screen open for another
        // pick.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals("没有读取到图片", lastToast());
        assertFalse(a.isFinishing());

        // A real file in the cache directory, whose file URI is returned as the picked data.
        File photo = new File(a.getCacheDir(), "bill.jpg");
        Files.write(photo.toPath(), "jpeg bytes of a bill".getBytes());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(a.isFinishing());
        ImageEven image = uploaded();
        assertEquals(2, image.uploadType);
        assertEquals(100, image.progress);
        assertEquals(photo.getAbsolutePath(), image.imagePath);
        assertFalse(server.isBillAbandoned(image.id));
        // The last progress event marks completion: 100 and a file URL of server.url() + "files/"
        // + id.
        ProgressEven done = posts.progress.get(posts.progress.size() - 1);
        assertEquals(100, done.progress);
        assertEquals(server.url() + "files/" + image.id, done.fileUrl);
    }

    @Test
    public void cameraShotIsUploadedFromTheFileTheCameraWrote() throws Exception {
        // Must be set before the screen opens, because the camera entry's visibility is decided at
        // setup.
        VelbevioConfig.getInstance().setCanTakePhoto(true);
        AddInvoiceActivity a = openByRoute();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_camera).getVisibility());
        a.findViewById(R.id.tv_camera).performClick();
        Intent shoot = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through the provider into the file the URI names (cache/invoice/...).
        assertEquals("com.velbevio.guotou.invoice.fileprovider", output.getAuthority());
        // No camera runs here, so the test writes the file itself at the path that the URI's last
        // segment names under cache/invoice.
        Files.write(new File(new File(a.getCacheDir(), "invoice"), output.getLastPathSegment()).toPath(), "camera jpeg".getBytes());
        // The data intent is null, as with a capture written to EXTRA_OUTPUT; the screen must read
        // the file it named.
        shadowOf(a).receiveResult(shoot, Activity.RESULT_OK, null);
        assertFalse(server.isBillAbandoned(uploaded().id));
    }
}
