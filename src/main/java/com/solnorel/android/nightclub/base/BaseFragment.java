/*
 * Base support-library Fragment that traces each lifecycle callback and gives subclasses an inline
 * loading overlay, an inline result overlay and a ProgressDialog, plus toasts passed to
 * BaseActivity. The overlays are inflated on the first show and added to the fragment's own view;
 * onDestroyView drops them, so a recreated view gets fresh ones on its next show. The progress
 * dialog lives until onDestroy and is reused between shows. The overlay and dialog paths check
 * canContinue() before touching the activity, so late calls after the activity finishes or the
 * fragment leaves do nothing.
 */
package com.solnorel.android.nightclub.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseFragment extends Fragment {

    /**
     * One logger for all instances and subclasses; the lifecycle lines log getClass() so entries
     * name the concrete subclass.
     */
    private static Logger logger = LoggerFactory.getLogger(BaseFragment.class);

    /**
     * Loading overlay and its child views, set by the first initViewBaseLoading that finds a view
     * and cleared in onDestroyView.
     */
    protected View mLayoutBaseLoading;
    protected ProgressBar mPbBaseLoading;
    protected TextView mTvBaseLoading;

    /**
     * Result overlay with its icon and text, built by initViewBaseResult and cleared in
     * onDestroyView along with the loading overlay.
     */
    protected View mLayoutBaseResult;
    protected ImageView mImgBaseResult;
    protected TextView mTvBaseResult;

    /**
     * Progress dialog built by the first showBaseLoadingDialog that passes canContinue, reused
     * afterwards and released in onDestroy.
     */
    protected ProgressDialog mDialogBaseLoading;

    @Override
    public void onAttach(Activity activity) {
        // The lifecycle overrides only add a trace line and defer to the support Fragment
        // implementation.
        logger.trace("onAttach:{} => {}", getClass(), activity);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        logger.trace("onDetach:{}", getClass());
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate:{}", getClass());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("onCreateView:{}", getClass());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logger.trace("onViewCreated:{}", getClass());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        logger.trace("onCreateOptionsMenu:{}", getClass());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        logger.trace("onResume, {}", getClass());
        super.onResume();
    }

    @Override
    public void onStart() {
        logger.trace("onStart:{}", getClass());
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        logger.trace("onHiddenChanged, class:{}, hidden:{}", getClass(), hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        logger.trace("onPause, {}", getClass());
        super.onPause();
    }

    @Override
    public void onStop() {
        logger.trace("onStop:{}", getClass());
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        logger.trace("onDestroyView:{}", getClass());
        // The overlays belong to the view being destroyed; a recreated view inflates its own.
        mLayoutBaseLoading = null;
        // Only the overlay roots are cleared; their child-view fields are reassigned when the next
        // overlay is inflated.
        mLayoutBaseResult = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        logger.trace("onDestroy:{}", getClass());
        // Dismissed and dropped so the dialog, built on the activity context, does not outlive the
        // fragment.
        if (mDialogBaseLoading != null) {
            mDialogBaseLoading.dismiss();
            mDialogBaseLoading = null;
        }
        super.onDestroy();
    }

    /**
     * 判断目前是否适合操作Activity（和Fragment）如果此Activity被Destroyed或者此Fragment被Detached或者还没有被Add到Activity就返回
     * false<br/>
     * 建议在执行Activity，Fragment相关的操作之前先执行此方法
     * 
     * @return 能操作返回true，不能操作返回false
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected boolean canContinue() {

        boolean result = false;
        // A detached or removing fragment fails before the activity is examined.
        if (!isDetached() && !isRemoving()) {
            // getActivity() is null outside attach and detach, and a finishing activity is also
            // treated as unusable.
            if (getActivity() == null || getActivity().isFinishing()) {
                logger.debug("canContinue : false : this activity null or isFinishing");
            } else {
                // isDestroyed() exists only from API 17, so the SDK check guards the call; older
                // devices rely on the null and isFinishing tests alone.
                if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT && getActivity().isDestroyed()) {
                    logger.debug("canContinue : false : this activity isDestroyed");
                } else {
                    logger.debug("canContinue : true");
                    result = true;
                }
            }
        } else {
            logger.debug("canContinue : false : this fragment isDetached or isRemoving");
        }
        return result;
    }

    @SuppressLint("InflateParams")
    protected boolean initViewBaseLoading() {

        boolean result = false;

        if (canContinue()) {
            // A built overlay is reused; after onDestroyView the field is null again, so the new
            // view gets its own overlay.
            if (mLayoutBaseLoading != null) {
                result = true;
            } else {
                View root = getView();
                // Returns false while there is no fragment view, for example before onCreateView
                // or after onDestroyView.
                if (root != null) {
                    logger.debug("mLayoutBaseLoading add view ");
                    if (mLayoutBaseLoading == null) {
                        // Inflated with no parent; addView below supplies the container's default
                        // layout params.
                        mLayoutBaseLoading = getActivity().getLayoutInflater().inflate(R.layout.layout_base_loading,
                                null);
                        mTvBaseLoading = (TextView) mLayoutBaseLoading.findViewById(R.id.tv_base_loading);
                        mPbBaseLoading = (ProgressBar) mLayoutBaseLoading.findViewById(R.id.pb_base_loading);
                    }

                    // A non-ViewGroup root keeps the overlay unattached, yet the method still
                    // returns true.
                    if (root != null && root instanceof ViewGroup) {
                        ViewGroup content = (ViewGroup) root;
                        // Added only when no view with id layout_base_loading is present, as the
                        // last child of the root.
                        if (content.findViewById(R.id.layout_base_loading) == null) {
                            content.addView(mLayoutBaseLoading);
                        }
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    protected boolean isShowBaseLoading() {
        // False when the overlay was never built, was cleared with the view, or is not VISIBLE.
        return mLayoutBaseLoading != null && mLayoutBaseLoading.getVisibility() == View.VISIBLE;
    }

    protected void showBaseLoading() {
        logger.debug("{}, showLoading", this);
        // Shows only if the overlay exists or could be made; otherwise the call does nothing.
        if (initViewBaseLoading()) {
            mLayoutBaseLoading.setVisibility(View.VISIBLE);
        }
    }

    protected void hideBaseLoading() {
        logger.debug("{}, hideLoading", this);
        // Never builds the overlay, so hiding before any show is a no-op.
        if (mLayoutBaseLoading != null) {
            mLayoutBaseLoading.setVisibility(View.GONE);
        }
    }

    /** 显示控制返回数据时返回的View之前，先执行此方法，然后再对控制返回数据时返回的View决定show/hide */
    @SuppressLint("InflateParams")
    protected boolean initViewBaseResult() {

        boolean result = false;

        if (canContinue()) {

            View root = getView();

            if (root != null) {

                // The field guards inflation, so each fragment view gets at most one result
                // overlay.
                if (mLayoutBaseResult == null) {
                    mLayoutBaseResult = getActivity().getLayoutInflater()
                            .inflate(R.layout.layout_base_result, null);
                    mTvBaseResult = (TextView) mLayoutBaseResult.findViewById(R.id.tv_base_result_text);
                    mImgBaseResult = (ImageView) mLayoutBaseResult.findViewById(R.id.img_base_result_icon);

                    // The root view must be a FrameLayout; any other type makes this cast throw
                    // ClassCastException.
                    FrameLayout content = (FrameLayout) root;
                    content.addView(mLayoutBaseResult);
                }
                // True whether the overlay was just created or already existed.
                result = true;
            }

        }

        return result;
    }

    protected boolean isShowBaseResult() {
        return mLayoutBaseResult != null && mLayoutBaseResult.getVisibility() == View.VISIBLE;
    }

    protected void showBaseResult() {
        showBaseResult(null);
    }

    protected void showBaseResult(View.OnClickListener onClickListener) {

        // Resources are read here before any state check; the overlay appears only if
        // initViewBaseResult then succeeds.
        Drawable icon = getResources().getDrawable(R.drawable.icon_kulian);

        StringBuilder builder = new StringBuilder();

        builder.append(getString(R.string.has_error));

        // Example: with a listener the text is has_error followed by click_retry, joined with no
        // separator; with null only has_error.
        if (onClickListener != null) {
            builder.append(getString(R.string.click_retry));
        }

        showBaseResult(icon, builder.toString(), onClickListener);
    }

    protected void showBaseResult(Drawable icon, String text, View.OnClickListener onClickListener) {

        logger.debug("{}, showBaseResult", this);

        if (initViewBaseResult()) {

            mLayoutBaseResult.setVisibility(View.VISIBLE);

            // Replaced on each call, so passing null removes a listener from an earlier call.
            mLayoutBaseResult.setOnClickListener(onClickListener);

            mImgBaseResult.setImageDrawable(icon);
            mTvBaseResult.setText(text);
        }

    }

    protected void showBaseResult(int iconResId, int textResId, View.OnClickListener onClickListener) {

        logger.debug("{}, showBaseResult", this);

        if (initViewBaseResult()) {

            mLayoutBaseResult.setVisibility(View.VISIBLE);

            mLayoutBaseResult.setOnClickListener(onClickListener);

            // An icon id of 0 keeps the current image, from the layout or an earlier call; the
            // text id is always applied.
            if (iconResId != 0) {
                mImgBaseResult.setImageResource(iconResId);
            }
            mTvBaseResult.setText(textResId);
        }
    }

    protected void hideBaseResult() {
        logger.debug("{}, hideBaseResult", this);

        // Hiding the result also hides the loading overlay.
        hideBaseLoading();

        if (mLayoutBaseResult != null) {
            mLayoutBaseResult.setVisibility(View.GONE);
        }
    }

    protected void showBaseLoadingDialog() {
        // No title, the standard loading message and no cancel listener.
        showBaseLoadingDialog(null, getString(R.string.loading), null);
    }

    protected void showBaseLoadingDialog(DialogInterface.OnCancelListener onCancelListener) {
        showBaseLoadingDialog(null, getString(R.string.loading), onCancelListener);
    }

    protected void showBaseLoadingDialog(String title, String message,
            DialogInterface.OnCancelListener onCancelListener) {

        if (canContinue()) {

            // Built once on the activity context and reused; only title, message and listener
            // change between shows.
            if (mDialogBaseLoading == null) {
                mDialogBaseLoading = new ProgressDialog(getActivity());
                mDialogBaseLoading.setIndeterminate(false);
                // Back cancels the dialog and fires the cancel listener, but a touch outside does
                // not.
                mDialogBaseLoading.setCancelable(true);
                mDialogBaseLoading.setCanceledOnTouchOutside(false);
            }

            // All three are set on each call, so null values clear what an earlier call set.
            mDialogBaseLoading.setTitle(title);
            mDialogBaseLoading.setMessage(message);
            mDialogBaseLoading.setOnCancelListener(onCancelListener);
            mDialogBaseLoading.show();
        }
    }

    protected void hideBaseLoadingDialog() {
        // The dialog is dismissed here only while canContinue() holds; otherwise onDestroy dismisses it.
        if (canContinue()) {
            if (mDialogBaseLoading != null) {
                // dismiss keeps the instance for the next showBaseLoadingDialog.
                mDialogBaseLoading.dismiss();
            }
        }
    }

    /** 统一显示Toast */
    public void showBaseToast(int resId) {
        // Duration defaults to Toast.LENGTH_LONG.
        showBaseToast(resId, Toast.LENGTH_LONG);
    }

    public void showBaseToast(int resId, int duration) {
        showBaseToast(getString(resId), duration);
    }

    public void showBaseToast(String text, int duration) {
        // Passes this fragment's activity, null when detached, to BaseActivity's static helper.
        BaseActivity.showBaseToast(getActivity(), text, duration);
    }

}
