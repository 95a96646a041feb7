/*
 * Runs a message dialog with a title, a message and one button that closes it, built from a layout
 * looked up by name. The constructor inflates that layout and finds its three text views, so the
 * setters work once the object exists. create() fills the views and records the dialog. When the
 * window is built, onCreate sizes the content to 80% of the device width with wrapped height,
 * centers its container and clears a background further up. onConfigChanged applies the same
 * sizing again when given a new configuration.
 */
package com.sydelix.lcm.sdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelix.lcm.common.LCMResource;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.sdk.LCMLog;

/**
 * Dialog built on a layout inflated by name. create() stores the newest dialog in mInstance, which
 * getInstance() returns.
 */
public class PermissionDefaultDialog extends AlertDialog {
    /**
     * Overwritten by every create() call, so getInstance() returns the most recent one even after
     * it has been dismissed; dialogs made with the public constructor are never stored here.
     */
    private static PermissionDefaultDialog mInstance;
    private LCMResource R;
    private Activity mActivity;
    /**
     * doConfig sets these from the device width just before each setContentView.
     */
    private int DIALOG_WIDTH, DIALOG_HEIGHT;
    private TextView title;
    private TextView message;
    private TextView button;
    public View dialogView;
    private LinearLayout.LayoutParams params;
    private static final String TAG = "PermissionDefaultDialog";

    private PermissionDefaultDialog(Activity context, int width, int height) {
        this(context);
        DIALOG_WIDTH = width;
        DIALOG_HEIGHT = height;
    }

    public PermissionDefaultDialog(Activity context) {
        super(context);
        // Must be set before initView, which resolves the layout and every view id through it by
        // name.
        R = LCMResource.getInstance(context);
        mActivity = context;

        setCanceledOnTouchOutside(false);
        // Runs in the constructor so the title, message and button views exist before create()
        // calls the setters.
        initView();
    }

    public static PermissionDefaultDialog create(final Activity activity,
                                                 String title,
                                                 String message,
                                                 String btnStr) {
        PermissionDefaultDialog dialog = new PermissionDefaultDialog(activity);
        // Turns off closing with the back key, on top of the outside-touch rule set in the
        // constructor, so only the button closes a dialog made here.
        dialog.setCancelable(false);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButtonText(btnStr);
        mInstance = dialog;
        return dialog;
    }

    public static PermissionDefaultDialog getInstance() {
        return mInstance;
    }

    private void initView() {
        // The three ids below must exist in this layout, since the setters use the found views
        // without a null check.
        dialogView = R.getLayoutForView("lcm_permission_default_dialog");

        message = (TextView) dialogView.findViewById(
                R.getId("permission_dialog_message"));
        title = (TextView) dialogView.findViewById(
                R.getId("permission_dialog_title"));
        button = (TextView) dialogView.findViewById(
                R.getId("permission_dialog_btn"));

        // The button dismisses the dialog it belongs to.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void doConfig(int orientation) {
        // Same size in portrait and landscape
        DIALOG_WIDTH = (int)(Utils.getDeviceWidth(mActivity) * 0.8);
        DIALOG_HEIGHT = LinearLayout.LayoutParams.WRAP_CONTENT;
        params = new LinearLayout.LayoutParams(DIALOG_WIDTH,DIALOG_HEIGHT);
        // Attaching dialogView to the window's view tree here is what gives it the parents that
        // onCreate walks.
        setContentView(dialogView, params);
    }

    public void onConfigChanged(Configuration newConfig) {
        LCMLog.d(TAG, "onConfigurationChanged()");
        LCMLog.i(TAG, "orientation:" + newConfig.orientation);
        doConfig(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizing runs before the parent walk because dialogView has no parent until setContentView
        // attaches it.
        doConfig(Utils.getDeviceOrientation(mActivity));
        // The direct container gets wrap-content size centered by gravity. The walk then climbs
        // two more levels and clears that view's background. Each step is skipped where a parent
        // is null.
        View dialogRoot = (View) dialogView.getParent();
        FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialogParams.gravity = Gravity.CENTER;
        if (dialogRoot!= null) {
            dialogRoot.setLayoutParams(dialogParams);
            dialogRoot = (View) dialogRoot.getParent();
        }
        if (dialogRoot!= null) {
            dialogRoot = (View) dialogRoot.getParent();
            if (dialogRoot != null) {
                dialogRoot.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public void setButtonText(CharSequence text) {
        button.setText(text);
    }

    @Override
    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    @Override
    public void setTitle(CharSequence text) {
        // A null or empty title leaves the title view's visibility as the layout set it; only
        // non-empty text makes it visible.
        if (text != null && !"".equals(text)) {
            title.setVisibility(View.VISIBLE);
            title.setText(text);
        }
    }
}
