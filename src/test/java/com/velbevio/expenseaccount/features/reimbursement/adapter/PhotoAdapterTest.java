/*
 * Checks the create screen's photo list tile by tile: the add tile, error, warning and abandon
 * marks, upload progress, remarks and delete. openWith posts images through EventBus as uploadType
 * 2, then measures and lays out the RecyclerView at a fixed 4000x400 so that all tiles are bound
 * and row() can reach their views. The add tile is row 0, and each newly posted image goes in at
 * row 1, so images appear in reverse order of posting. The remark test sends the text to the
 * server and reads it back from there.
 */
package com.velbevio.expenseaccount.features.reimbursement.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velbevio.expenseaccount.ExpensePageTest;
import com.velbevio.expenseaccount.R;
import com.velbevio.expenseaccount.features.reimbursement.CreateExpenseAccountActivity;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;
import com.velbevio.invoicefolder.features.imagehandle.AddInvoiceActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo list of create expense: add tile, marks, progress, remark and delete. */
public class PhotoAdapterTest extends ExpensePageTest {

    /**
     * Set by openWith and read by row().
     */
    private RecyclerView list;

    private CreateExpenseAccountActivity openWith(ImageEven... images) throws Exception {
        signIn();
        CreateExpenseAccountActivity a = open(ARouter.getInstance().build("/expense/createExpense"), CreateExpenseAccountActivity.class);
        for (ImageEven e : images) {
            e.uploadType = 2;
            EventBus.getDefault().post(e);
        }
        list = a.findViewById(R.id.rec_photo);
        // RecyclerView binds no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would give null without this step. The 4000-pixel width
        // keeps every tile within bounds.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 400);
        return a;
    }

    private View row(int position, int id) {
        // Works only for positions bound by the last layout.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static ImageEven photo(String fileName, int progress) {
        ImageEven e = new ImageEven();
        e.fileName = fileName;
        e.imagePath = "/sdcard/" + fileName + ".jpg";
        e.progress = progress;
        return e;
    }

    @Test
    public void remarkOnAFlaggedBillReachesTheServerAndDeleteAsksFirst() throws Exception {
        // A completed image with hasError 1 shows tv_edit with the label "待编辑". Because it is
        // posted last, it is row 1.
        ImageEven flagged = photo("flagged", 100);
        flagged.id = server.addBill("flagged.jpg", "flagged".getBytes());
        flagged.hasError = 1;
        CreateExpenseAccountActivity a = openWith(photo("plain", 100), flagged);
        TextView edit = (TextView) row(1, R.id.tv_edit);
        assertEquals("待编辑", edit.getText().toString());

        // Confirming an empty remark shows a toast and leaves the dialog open, so the same dialog
        // takes the text next.
        edit.performClick();
        tapInDialog("确定");
        assertEquals("备注不能为空", lastToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class::isInstance)).setText("抬头有误，已补开");
        // The remark is sent to the server for the bill's id. On success the label changes to
        // "已编辑".
        tapInDialog("确定");
        waitFor(() -> "备注添加成功".equals(lastToast()));
        assertEquals("抬头有误，已补开", server.billRemark(flagged.id));
        assertEquals("已编辑", edit.getText().toString());
        // notifyDataSetChanged unbinds the rows, so the list is laid out again before row() is
        // used. The reopened dialog shows the saved remark, and cancelling leaves the label as it
        // was.
        list.getAdapter().notifyDataSetChanged();
        list.layout(0, 0, 4000, 400);
        row(1, R.id.tv_edit).performClick();
        assertEquals("抬头有误，已补开", ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class::isInstance)).getText().toString());
        tapInDialog("取消");
        assertEquals("已编辑", ((TextView) row(1, R.id.tv_edit)).getText().toString());

        // Row 2 is "plain", posted first. "取消" keeps it and "确认" removes it, which changes the
        // count from 2 to 1.
        row(2, R.id.iv_delete).performClick();
        tapInDialog("取消");
        assertEquals("发票影像(2)", ((TextView) a.findViewById(R.id.tv_image_count)).getText().toString());
        row(2, R.id.iv_delete).performClick();
        tapInDialog("确认");
        assertEquals("发票影像(1)", ((TextView) a.findViewById(R.id.tv_image_count)).getText().toString());
    }

    @Test
    public void tilesShowAddMarksAndProgress() throws Exception {
        ImageEven abandoned = photo("abandoned", 100);
        abandoned.isAbandoned = 1;
        ImageEven unreadable = photo("unreadable", 100);
        unreadable.recognitionError = 1;
        ImageEven warned = photo("warned", 45);
        warned.hasWarn = 1;
        ImageEven fromPage = photo("page", 100);
        fromPage.isJs = true;
        fromPage.hasError = 1;
        // Posting order is reversed in the rows, so the last image posted, fromPage, is row 1.
        CreateExpenseAccountActivity a = openWith(abandoned, unreadable, warned, fromPage);
        // rows: 0 add, 1 fromPage, 2 warned, 3 unreadable, 4 abandoned
        assertEquals(Arrays.asList(View.INVISIBLE, View.GONE, View.GONE, View.GONE),
                Arrays.asList(row(0, R.id.iv_delete).getVisibility(), row(0, R.id.tv_edit).getVisibility(),
                        row(0, R.id.tv_abnormal).getVisibility(), row(0, R.id.iv_abandon).getVisibility()));
        // A page-supplied image (isJs) hides delete. With hasError it shows edit and a red
        // abnormal mark.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, a.getResources().getColor(R.color.red)),
                Arrays.asList(row(1, R.id.iv_delete).getVisibility(), row(1, R.id.tv_edit).getVisibility(),
                        ((TextView) row(1, R.id.tv_abnormal)).getCurrentTextColor()));
        TextView warn = (TextView) row(2, R.id.tv_abnormal);
        // hasWarn shows a yellow mark without edit. At 45% the bg_photo overlay and "45%" are
        // shown.
        assertEquals(Arrays.asList(View.VISIBLE, a.getResources().getColor(R.color.yellow), View.GONE, View.VISIBLE, "45%", View.VISIBLE),
                Arrays.asList(warn.getVisibility(), warn.getCurrentTextColor(), row(2, R.id.tv_edit).getVisibility(), row(2, R.id.bg_photo).getVisibility(),
                        ((TextView) row(2, R.id.tv_progress)).getText().toString(), row(2, R.id.iv_delete).getVisibility()));
        // isAbandoned and recognitionError both show iv_abandon. The abandoned tile hides the
        // abnormal mark and the overlay.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE),
                Arrays.asList(row(3, R.id.iv_abandon).getVisibility(), row(4, R.id.iv_abandon).getVisibility(),
                        row(4, R.id.tv_abnormal).getVisibility(), row(4, R.id.bg_photo).getVisibility(), row(1, R.id.iv_abandon).getVisibility()));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddInvoiceActivity.class.getName(), add.getComponent().getClassName());
        // The add tile opens AddInvoiceActivity with update_type 2, the same type the create
        // screen's images carry.
        assertEquals(2, add.getIntExtra("extra:update_type", 0));
    }
}
