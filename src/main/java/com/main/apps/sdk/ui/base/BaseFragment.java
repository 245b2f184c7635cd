/*
 * Shared base for screens shown inside a BaseActivity. Loading, toasts, fragment adding and
 * keyboard control are passed on either to the hosting activity or to the activity held by
 * GlobalSingleton. Each fragment is registered on the default EventBus between onStart and onStop.
 * On resume a subclass can recolour the status bar by returning a colour from getStatusBarColor.
 * Removal by tag works on the fragment manager of GlobalSingleton's activity, not on this
 * fragment's host.
 */
package com.main.apps.sdk.ui.base;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.main.apps.sdk.storage.EmptyEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends Fragment {

    protected View rootView;

    /**
     * Requires the host to be a BaseActivity; getActivity() returns null once the fragment is
     * detached, so showLoading and showToast need an attached fragment.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void showLoading() {
        getBaseActivity().showLoading();
    }

    /**
     * Goes through GlobalSingleton's activity rather than the host, so it still reaches a screen
     * after this fragment has been detached.
     */
    public void hideLoading() {
        GlobalSingleton.getInstance().getActivity().hideLoading();
    }

    public void showToast(String text) {
        getBaseActivity().showToast(text);
    }

    /** Shown by the app's current activity, as hideLoading is, so a reply that comes after the screen has gone can still tell. */
    public void showToastRelease(String text) {
        GlobalSingleton.getInstance().getActivity().showToastRelease(text);
    }

    public void addFragmentWithTag(BaseFragment fragment, String tag, BaseActivity activity) {
        activity.addFragmentWithTag(fragment, tag);
    }

    /**
     * Same removal as MainActivity.clearFragmentByTag: for each entry named tag, ignoring case,
     * the top entry is popped at once.
     */
    public void clearFragmentByTag(String tag) {
        try {
            FragmentManager fm = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();
            // The index counts down, so each pop, which shortens the stack by one, never leaves i
            // past the last entry.
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                if (fm.getBackStackEntryAt(i).getName().equalsIgnoreCase(tag)) {
                    fm.popBackStackImmediate();
                }
            }
        } catch (Exception e) {
            // A failure part-way, such as an entry with no name, is printed, and the entries not
            // yet checked are left on the stack.
            e.printStackTrace();
        }
    }

    public void showKeyboard(EditText editText, FragmentActivity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(EditText editText, FragmentActivity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void hideKeyboard(FragmentActivity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever view of the
        // activity holds focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * A "#RRGGBB" colour applied to the status bar on resume; null leaves it as it is.
     */
    public String getStatusBarColor() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getStatusBarColor() != null) {
            AppUtils.updateStatusBarColor(getStatusBarColor(), getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration at start is matched by unregistration at stop, so events reach the fragment
        // only while it is started; EventBus throws if the same object is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // EventBus refuses to register a class without a @Subscribe method.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmptyEvent event) {
    }
}
