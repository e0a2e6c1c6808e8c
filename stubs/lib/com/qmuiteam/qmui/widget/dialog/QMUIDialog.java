// Stand-in for QMUI's QMUIDialog (com.qmuiteam.qmui): a plain Dialog with a title, a content view and a row of action buttons, built by its builders.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUIDialog extends Dialog {

    public QMUIDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Holds the title and the actions; create() lays them out around the content of the subclass.
     */
    public static abstract class QMUIDialogBuilder {
        protected final Context mContext;
        private CharSequence mTitle;
        private final List<QMUIDialogAction> mActions = new ArrayList<>();

        QMUIDialogBuilder(Context context) {
            mContext = context;
        }

        void putTitle(CharSequence title) {
            mTitle = title;
        }

        void putAction(CharSequence text, QMUIDialogAction.ActionListener listener) {
            mActions.add(new QMUIDialogAction(text, listener));
        }

        protected abstract View onCreateContent(QMUIDialog dialog);

        /**
         * The layout uses fixed sizes: a 16dp padding, an 18sp bold title and plain Buttons. A
         * real QMUI dialog takes its look from theme attributes instead.
         */
        public QMUIDialog create() {
            final QMUIDialog dialog = new QMUIDialog(mContext);
            int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, padding);
            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setTextSize(18);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                root.addView(title);
            }
            root.addView(onCreateContent(dialog), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (!mActions.isEmpty()) {
                LinearLayout actions = new LinearLayout(mContext);
                actions.setGravity(Gravity.END);
                for (int i = 0; i < mActions.size(); i++) {
                    final int index = i;
                    final QMUIDialogAction action = mActions.get(i);
                    Button button = new Button(mContext);
                    button.setText(action.mText);
                    button.setOnClickListener(v -> action.mListener.onClick(dialog, index));
                    actions.addView(button);
                }
                root.addView(actions, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(root);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }

    /**
     * The subclass builds its content into a ScrollView. addAction returns the subclass's own
     * type, so a chain of calls can be assigned to it.
     */
    public static abstract class AutoResizeDialogBuilder extends QMUIDialogBuilder {

        public AutoResizeDialogBuilder(Context context) {
            super(context);
        }

        @SuppressWarnings("unchecked")
        public <T extends AutoResizeDialogBuilder> T addAction(CharSequence text, QMUIDialogAction.ActionListener listener) {
            putAction(text, listener);
            return (T) this;
        }

        public abstract View onBuildContent(QMUIDialog dialog, ScrollView parent);

        /**
         * This only wraps the content in a ScrollView. QMUI's own builder also resizes the dialog
         * when the keyboard shows or the content outgrows the screen.
         */
        @Override
        protected View onCreateContent(QMUIDialog dialog) {
            ScrollView scrollView = new ScrollView(mContext);
            scrollView.addView(onBuildContent(dialog, scrollView));
            return scrollView;
        }
    }

    /**
     * One EditText; the placeholder is its hint.
     */
    public static class EditTextDialogBuilder extends QMUIDialogBuilder {
        private final EditText mEditText;

        public EditTextDialogBuilder(Context context) {
            super(context);
            mEditText = new EditText(context);
        }

        public EditTextDialogBuilder setTitle(String title) {
            putTitle(title);
            return this;
        }

        public EditTextDialogBuilder setPlaceholder(String placeholder) {
            mEditText.setHint(placeholder);
            return this;
        }

        public EditTextDialogBuilder addAction(CharSequence text, QMUIDialogAction.ActionListener listener) {
            putAction(text, listener);
            return this;
        }

        public EditText getEditText() {
            return mEditText;
        }

        @Override
        protected View onCreateContent(QMUIDialog dialog) {
            return mEditText;
        }
    }

    /**
     * A single-choice list: the item at the checked index starts checked, and a tap checks the
     * item and hands its index to the listener.
     */
    public static class CheckableDialogBuilder extends QMUIDialogBuilder {
        private int mCheckedIndex = -1;
        private CharSequence[] mItems;
        private DialogInterface.OnClickListener mListener;

        public CheckableDialogBuilder(Context context) {
            super(context);
        }

        public CheckableDialogBuilder setCheckedIndex(int checkedIndex) {
            mCheckedIndex = checkedIndex;
            return this;
        }

        public CheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mListener = listener;
            return this;
        }

        @Override
        protected View onCreateContent(final QMUIDialog dialog) {
            RadioGroup group = new RadioGroup(mContext);
            for (int i = 0; i < mItems.length; i++) {
                final int index = i;
                RadioButton item = new RadioButton(mContext);
                item.setId(View.generateViewId());
                item.setText(mItems[i]);
                group.addView(item);
                if (i == mCheckedIndex) {
                    group.check(item.getId());
                }
                item.setOnClickListener(v -> {
                    mCheckedIndex = index;
                    mListener.onClick(dialog, index);
                });
            }
            return group;
        }
    }
}
