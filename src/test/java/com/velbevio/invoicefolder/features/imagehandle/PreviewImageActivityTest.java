/*
 * Exercises the image preview route under Robolectric. Each test builds image entries whose files
 * are PNGs served by the test server, navigates to the route through ARouter, and builds the
 * activity from the intent the application last started. The page and index helpers read a page
 * fragment's view and the position label. waitFor polls until asynchronous image loads or dialogs
 * settle. One test pages a three-image list from a chosen start, one shows a single URL, and one
 * checks that asking for the original at once leaves no dialog showing.
 */
package com.velbevio.invoicefolder.features.imagehandle;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velbevio.invoicefolder.R;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** /invoice/imagePreview pages through the images from the chosen one; each page shows its thumbnail, then the original. */
public class PreviewImageActivityTest extends RoboTest {

    /**
     * Encodes a blank RGB image of the given size as PNG bytes, so the width of the decoded
     * drawable tells which of two files was loaded.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Builds an entry whose original is width by width/2 pixels and, when asked, a thumbnail one
     * tenth as wide; for width 300 that is a 300 by 150 original and a 30 by 15 thumbnail, the
     * ratio of ten that the first test waits for.
     */
    private ImageEven image(int width, boolean withThumb) throws Exception {
        ImageEven e = new ImageEven();
        e.imagePath = server.url() + "files/" + server.addBill("bill.png", png(width, width / 2));
        if (withThumb) e.imageThumbUrl = server.url() + "files/" + server.addBill("thumb.png", png(width / 10, width / 20));
        return e;
    }

    private PreviewImageActivity open() {
        // Must run after navigation: it takes the next intent recorded as started on the
        // application and drives that activity through setup.
        return Robolectric.buildActivity(PreviewImageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static View page(PreviewImageActivity a, int position) {
        ViewPager pager = a.findViewById(R.id.vp_preview);
        // The pager's adapter must hand out support fragments, since the item for the position is
        // cast to Fragment before its view is read.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static String index(PreviewImageActivity a) {
        return ((TextView) a.findViewById(R.id.tv_index)).getText().toString();
    }

    @Test
    public void pagesFromTheChosenImageAndShowsTheOriginalOnRequest() throws Exception {
        ArrayList<ImageEven> list = new ArrayList<>();
        list.add(image(200, false));
        list.add(image(300, true));
        list.add(image(400, false));
        // Only the third entry is marked abandoned, so only its page should show the cancellation
        // badge.
        list.get(2).isAbandoned = 1;
        // The select position is zero-based, so the label reads 2/3 and the first page shown is
        // the second entry, the only one with a thumbnail.
        ARouter.getInstance().build("/invoice/imagePreview").withParcelableArrayList("extra:image_list", list)
                .withInt("extra:select_position", 1).navigation();
        PreviewImageActivity a = open();
        assertEquals("2/3", index(a));

        View chosen = page(a, 1);
        ImageView img = chosen.findViewById(R.id.iv_img);
        // Images load asynchronously; the first drawable to arrive is the thumbnail, and its width
        // is kept as the baseline.
        waitFor(() -> img.getDrawable() != null);
        int thumbWidth = img.getDrawable().getIntrinsicWidth();
        View original = chosen.findViewById(R.id.tv_original);
        // The original button is visible while the thumbnail is what the page shows.
        assertEquals(View.VISIBLE, original.getVisibility());
        original.performClick();
        assertEquals(View.INVISIBLE, original.getVisibility());
        // Clicking hides the button and loads the original, 300 wide against the thumbnail's 30,
        // so the wait is for ten times the baseline width.
        waitFor(() -> img.getDrawable().getIntrinsicWidth() == thumbWidth * 10);

        ((ViewPager) a.findViewById(R.id.vp_preview)).setCurrentItem(2);
        assertEquals("3/3", index(a));
        // The abandoned third page shows the cancellation badge while the second page's badge
        // stays GONE.
        assertEquals(View.VISIBLE, page(a, 2).findViewById(R.id.tv_status_cancellation).getVisibility());
        assertEquals(View.GONE, page(a, 1).findViewById(R.id.tv_status_cancellation).getVisibility());
    }

    @Test
    public void aLoneImageUrlIsTheOnlyPage() throws Exception {
        String url = image(200, false).imagePath;
        // Only the path of the built entry is used; the route gets a bare URL string instead of a
        // list, so there is a single page.
        ARouter.getInstance().build("/invoice/imagePreview").withString("imgUrl", url).navigation();
        PreviewImageActivity a = open();
        assertEquals("1/1", index(a));
        ImageView img = page(a, 0).findViewById(R.id.iv_img);
        // With no thumbnail URL there is nothing to swap, so the original button stays invisible.
        assertEquals(View.INVISIBLE, page(a, 0).findViewById(R.id.tv_original).getVisibility());
        waitFor(() -> img.getDrawable() != null);
        assertTrue(img.getDrawable().getIntrinsicWidth() > 0);
    }

    @Test
    public void aLoneImageWithAThumbnailLeavesNoLoadingDialogWhenTheOriginalIsAskedForAtOnce() throws Exception {
        ImageEven e = image(300, true);
        ARouter.getInstance().build("/invoice/imagePreview").withString("imgUrl", e.imagePath).withString("imgThumbUrl", e.imageThumbUrl).navigation();
        page(open(), 0).findViewById(R.id.tv_original).performClick();
        // Two dialogs have been shown by the time the original is asked for; the wait then passes
        // only once none of them is still showing.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
