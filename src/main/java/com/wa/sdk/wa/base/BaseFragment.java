/*
 * Base for fragments shown inside an activity, giving shared navigation, result and feedback
 * helpers. It tracks at most one LoadingDialog per fragment: a repeat show reuses a dialog that is
 * still showing, and tearing down the view cancels it. Other helpers set the activity result,
 * cancel tasks, show toasts and install an input filter on text fields.
 */
package com.wa.sdk.wa.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.wa.sdk.wa.widget.LoadingDialog;

public class BaseFragment extends Fragment implements View.OnClickListener {

    protected LoadingDialog loadingDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is cancelled once the view is gone, and the field is cleared so a later show
        // builds a fresh dialog.
        this.cancelLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onBackPressed() {
    }

    public void setResult(int result) {
        // getActivity() is null when the fragment is not attached, so both setResult overloads
        // need an attached fragment.
        getActivity().setResult(result);
    }

    public void setResult(int result, Intent data) {
        getActivity().setResult(result, data);
    }

    public void exit() {
        FragmentActivity activity = getActivity();
        // Does nothing unless the host activity is a BaseActivity; the same holds for back and
        // openNewFragment.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).exit();
        }
    }

    /**
     * Pop to fragment
     */
    protected void back() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).popBack();
        }
    }

    public void openNewFragment(Fragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addFragmentToStack(fragment);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void cancelTask(AsyncTask task) {
        if (task != null && !task.isCancelled()) {
            // Passing true lets a running task's thread be interrupted; a null task or one already
            // cancelled is left alone.
            task.cancel(true);
        }
    }

    public LoadingDialog showLoadingDialog(String content, boolean cancelable, boolean showProgress, DialogInterface.OnCancelListener cancelListener) {
        // A dialog that is still showing is returned unchanged, so the new content, flags and
        // listener are ignored; otherwise a new dialog replaces the stored reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return loadingDialog;
        } else {
            loadingDialog = LoadingDialog.showLoadingDialog(getActivity(), content, cancelable, showProgress, cancelListener);
            return loadingDialog;
        }
    }

    public LoadingDialog showLoadingDialog(String content, DialogInterface.OnCancelListener cancelListener) {
        // Cancelable, with no progress display.
        return this.showLoadingDialog(content, true, false, cancelListener);
    }

    public void cancelLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Unlike dismissLoadingDialog, this closes the dialog by cancelling it.
            loadingDialog.cancel();
        }
        // Cleared even when nothing was showing, so the field never keeps a closed dialog.
        loadingDialog = null;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public void showShortToast(int resId) {
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity, so the toast is skipped instead of failing.
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }

    protected void forbidCNInput(EditText editText) {
        // setFilters replaces every filter the field already had, such as a length limit, with
        // this single filter.
        editText.setFilters(new InputFilter[]{new FragmentInputFilter(this)});
    }

}
