/*
 * Base class for the app's fragments. It reads the server base URL from resources and then asks
 * the subclass for its view. It also offers shared helpers: two reusable progress dialogs,
 * enlarging a view's touch area, showing or hiding the soft keyboard, and a custom centered toast.
 */
package com.evrirel.takeoutbusiness.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.view.LoadingDialog;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onCreateView just before initViews runs, so subclasses can build request URLs inside
     * initViews and later, but not earlier, such as in onCreate.
     */
    protected String requestUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        requestUrl = getResources().getString(R.string.request_url);
        return initViews(inflater);
    }

    protected abstract View initViews(LayoutInflater inflater);

    protected ProgressDialog mPDialog;

    /**
     * One ProgressDialog is created on first use and reused. Each call first dismisses the current
     * display, then resets style, text and cancel handling before showing it again.
     */
    protected void showDialog(String text) {
        dismissDialog();
        if (mPDialog == null) {
            mPDialog = new ProgressDialog(getActivity());
        }
        mPDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPDialog.setMessage(text);
        mPDialog.setIndeterminate(false);
        mPDialog.setCancelable(true);
        mPDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissDialog();
            }
        });
        mPDialog.show();
    }

    protected void dismissDialog() {
        if (mPDialog != null) {
            mPDialog.dismiss();
        }
    }

    private LoadingDialog mLoadingDialog;

    /**
     * Reuses one LoadingDialog and replaces only its text, so overlapping operations share it and
     * the first hideLoading closes it for all of them.
     */
    protected void showLoading(String text) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
        }
        mLoadingDialog.setContent(text);
        mLoadingDialog.show();
    }

    /**
     * Does nothing when no loading dialog has been created or it is already hidden, so callbacks
     * can call it without checking.
     */
    protected void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Grows bigView's touchable area by the given pixel amounts on each side. The work is posted
     * to the parent so it runs after layout, when getHitRect returns real bounds. For example, a
     * hit rect from top 100 to bottom 200 with top = bottom = 20 becomes 80 to 220. A parent holds
     * one TouchDelegate, so a later call for a sibling replaces this one.
     */
    protected void expandViewTouchDelegate(final View bigView, final int top,
                                           final int bottom, final int left, final int right) {

        ((View) bigView.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                bigView.setEnabled(true);
                bigView.getHitRect(bounds);

                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, bigView);
                if (View.class.isInstance(bigView.getParent())) {
                    ((View) bigView.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }


    protected static void showInputMethod(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
    }

    protected static void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Inflates the custom toast layout with no parent, puts the text in it, and shows it centered,
     * offset 20 pixels vertically, for the long duration.
     */
    public void MyToast(String text) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.view_custom_toast, null);

        TextView textView = layout.findViewById(R.id.toast_util_text_tv);
        textView.setText(text);

        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER, 0, 20);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
