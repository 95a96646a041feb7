/*
 * Runs a settings screen for picking the SDK environment, turning debug logging on and off,
 * stepping a stored app version, and switching or resetting the signed-in user. onCreate binds
 * views, loads stored values and the user id list, attaches two adapters that share the activity's
 * own lists, then wires listeners; rows update by editing a list and calling notifyDataSetChanged.
 * Environment, log and version changes take effect or are stored at once and each shows a
 * "changed" marker. While any marker is visible, switching the user, resetting it or closing shows
 * a restart notice instead. Leaving the screen shows the menubar that onResume hides.
 */
package com.sydelix.lcm.sdk.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelix.lcm.common.LCMResource;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.User;
import com.sydelix.lcm.view.LCMListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LCMTools extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy, so getActivity() returns the screen while it lives
     * and null afterwards.
     */
    public static Activity sActivity;

    private LCMResource mResource;
    private LCMToolsSpUtil mChangeEnvSpUtils;
    private List<IdBean> mIdBeanList = new ArrayList<>();
    private List<LCMToolsEnvEntity> mEnvEntityList = new ArrayList<>();

    /**
     * Static, so it outlives any single screen; while it is null, user switch and reset only show
     * a toast.
     */
    private static OnUserChangeListener mUserChangeListener;

    private TextView mVersionTv;
    /**
     * The version being edited; it is compared with mCurrentAppVersion, the value loaded at start,
     * to decide whether the version marker shows.
     */
    private float mChangedVersion;
    private float mCurrentAppVersion;
    private ImageView mVersionUp;
    private ImageView mVersionDown;
    private LinearLayout userReset;
    private LCMListView mLCMUserListView;
    private LCMToolsSwitchUserAdapter mUserAdapter;
    private LCMListView mLCMEnvListView;
    private LCMToolsEnvAdapter mEnvAdapter;
    private ImageView mCloseBtn;
    private CheckBox logSwitch;
    /**
     * Flips on every checkbox change, so it is true after an odd number of toggles, when the
     * switch differs from its starting state.
     */
    private boolean isChangedLogMode = false;
    private TextView mEnvSettingChanged;
    private TextView mLogSettingChanged;
    private TextView mVersionSettingChanged;
    /**
     * Together with mSandBox this holds the selected pair; an environment row matches only when
     * both strings are equal.
     */
    private String mEnv;
    private String mSandBox;
    private ScrollView mRootScroolView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        mResource = LCMResource.getInstance(this);
        // The layout must be set first, since every view lookup in initView searches it.
        setContentView(mResource.getLayoutForId("lcm_sdk_tools"));

        mChangeEnvSpUtils = new LCMToolsSpUtil(this);
        // initData writes the version text into a bound view and fills the lists, initAdapter
        // hands those same lists to the adapters, and initLister needs views, lists and adapters.
        initView();
        initData();
        initAdapter();
        initLister();
    }

    private void initView() {
        mRootScroolView = (ScrollView) findViewById(mResource.getId("lcm_tool_root_layout"));
        mCloseBtn = (ImageView) findViewById(mResource.getId("lcm_tool_close"));
        mVersionUp = (ImageView) findViewById(mResource.getId("lcm_tool_version_up"));
        mVersionDown = (ImageView) findViewById(mResource.getId("lcm_tool_version_down"));
        mVersionTv = (TextView) findViewById(mResource.getId("lcm_env_tool_version_tv"));
        mVersionSettingChanged = (TextView) findViewById(mResource.getId("lcm_tool_version_changed"));
        mEnvSettingChanged = (TextView) findViewById(mResource.getId("lcm_tool_env_changed"));
        logSwitch = (CheckBox) findViewById(mResource.getId("lcm_tool_log_switch"));
        mLogSettingChanged = (TextView) findViewById(mResource.getId("lcm_tool_log_changed"));
        userReset = (LinearLayout) findViewById(mResource.getId("lcm_tool_user_reset"));
        mLCMUserListView = (LCMListView) findViewById(mResource.getId("lcm_tool_user_listview"));
        mLCMEnvListView = (LCMListView) findViewById(mResource.getId("lcm_tool_env_listview"));
    }

    @SuppressLint("DefaultLocale")
    private void initData() {
        mEnv = mChangeEnvSpUtils.getCommonString("CONFIG_ENV");
        mSandBox = mChangeEnvSpUtils.getCommonString("CONFIG_SANDBOX");
        mEnvEntityList.clear();
        // Each entry is display name, stored env and sandbox flag; "sand" shares env "live" with
        // flag "true", so a row is identified by the pair, not the env alone.
        mEnvEntityList.add(new LCMToolsEnvEntity("stage", "stage", "false"));
        mEnvEntityList.add(new LCMToolsEnvEntity("live", "live", "false"));
        mEnvEntityList.add(new LCMToolsEnvEntity("sand", "live", "true"));
        mEnvEntityList.add(new LCMToolsEnvEntity("dev", "dev", "false"));
        // When the stored pair matches an entry exactly that row is checked; if nothing stored
        // matches, no row is checked.
        for(LCMToolsEnvEntity item : mEnvEntityList) {
            if (item.getEnv().equals(mEnv) && item.getSandbox().equals(mSandBox)) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }

        LCMSDK.getAllUserIds(LCMSDK.getLCMActivity(), new LCMSDK.OnGetAllUserIdsComplete() {
            @Override
            public void onComplete(List<IdBean> ids, LCMError error) {
                if (error == null) {
                    // A null or empty list keeps the current rows; a non-empty one replaces the
                    // contents in place so the adapter keeps reading the same list.
                    if (ids != null && ids.size() != 0) {
                        mIdBeanList.clear();
                        mIdBeanList.addAll(ids);
                        mUserAdapter.notifyDataSetChanged();
                        // 150 ms after the refresh, the root scroll view is reset to the top.
                        mRootScroolView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRootScroolView.scrollTo(0, 0);
                            }
                        }, 150);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "getAllUserIds error, " + error.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });

        try {
            // A missing value falls back to "1.0", and a string that does not parse as a float,
            // such as "abc", also gives 1.0.
            mCurrentAppVersion = Float.parseFloat(
                    mChangeEnvSpUtils.getCommonString("CONFIG_APP_VERSION", "1.0"));
        } catch (NumberFormatException e) {
            mCurrentAppVersion = 1.0f;
        }

        // Shown with one decimal, so a stored "2" is displayed as "appVersion: 2.0".
        mVersionTv.setText(String.format("appVersion: %.1f", mCurrentAppVersion));

        mChangedVersion = mCurrentAppVersion;
    }

    private void initAdapter() {
        mEnvAdapter = new LCMToolsEnvAdapter(this, mEnvEntityList);
        mLCMEnvListView.setAdapter(mEnvAdapter);
        mUserAdapter = new LCMToolsSwitchUserAdapter(this, mIdBeanList);
        mLCMUserListView.setAdapter(mUserAdapter);
    }

    private void initLister() {
        mVersionDown.setOnClickListener(this);
        mVersionUp.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        userReset.setOnClickListener(this);
        // The initial state is set before the listener is attached, so it neither counts as a
        // change nor calls setDebugMode.
        logSwitch.setChecked(LCMSDK.getDebugMode());
        logSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isChangedLogMode = !isChangedLogMode;
                // The mode is applied at once; the marker below only reports whether it differs
                // from the starting state.
                LCMSDK.setDebugMode(isChecked);

                if (isChangedLogMode) {
                    mLogSettingChanged.setVisibility(View.VISIBLE);
                } else {
                    mLogSettingChanged.setVisibility(View.INVISIBLE);
                }
            }
        });

        mLCMUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mUserChangeListener == null) {
                    Toast.makeText(getApplicationContext(), "该功能未接入，接入功能后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A non-zero status marks the current user, the same test the user adapter uses to
                // show the check icon.
                if (mIdBeanList.get(position).getStatus() != 0) {
                    Toast.makeText(getApplicationContext(), "已经是当前用户了！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Pending settings block the switch; the notice leaves this screen open.
                if (isSettingsChanged()) {
                    showCloseConfirmDilaog();
                    return;
                }

                // The lid is passed as a string. On completion the result, including any error,
                // goes to the listener, then the menubar is shown and the screen closes.
                LCMSDK.switchUser(LCMSDK.getLCMActivity(),
                        String.valueOf(mIdBeanList.get(position).getLid()),
                        new LCMSDK.OnSwitchUserComplete() {
                    @Override
                    public void onComplete(User oldUser, User newUser, String type, LCMError error) {
                        mUserChangeListener.onChangeUser(oldUser, newUser, type, error);
                        LCMSDK.showMenubar(LCMSDK.getLCMActivity(), -2);
                        finish();
                    }
                });
            }
        });

        mLCMEnvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LCMToolsEnvEntity entity = mEnvEntityList.get(position);

                // Clicking the selected row does nothing. Otherwise the row is checked, the pair
                // saved and the marker shown; picking the earlier row again keeps the marker,
                // since mEnv by then holds the newer choice.
                if (entity.getEnv().equals(mEnv) && entity.getSandbox().equals(mSandBox)) {
                    return;
                } else {
                    changeEnvChecked(position);
                    saveEnvStatus(entity.getEnv(), entity.getSandbox());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same gate as the close button, but the menubar is shown through the one-argument
        // overload.
        if (isSettingsChanged()) {
            showCloseConfirmDilaog();
        } else {
            LCMSDK.showMenubar(LCMSDK.getLCMActivity());
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids come from name lookups at run time, so dispatch compares them in an if chain rather
        // than switching on constants.
        int id = v.getId();

        if (id == mResource.getId("lcm_tool_close")) {
            if (isSettingsChanged()) {
                showCloseConfirmDilaog();
            } else {
                LCMSDK.showMenubar(LCMSDK.getLCMActivity(), -2);
                finish();
            }

        } else if (id == mResource.getId("lcm_tool_user_reset")) {
            resetUser();

        } else if (id == mResource.getId("lcm_tool_version_down")) {
            changeAppVersion(false);

        } else if (id == mResource.getId("lcm_tool_version_up")) {
            changeAppVersion(true);
        }
    }

    private boolean isSettingsChanged() {
        // The three markers' visibility is the only record of pending changes.
        return (mEnvSettingChanged.getVisibility() == View.VISIBLE || mLogSettingChanged.getVisibility() == View.VISIBLE
                || mVersionSettingChanged.getVisibility() == View.VISIBLE);
    }

    private void resetUser() {
        // Same gates as switching from the list: listener first, then pending settings; the result
        // goes to onResetUser.
        if (mUserChangeListener == null) {
            Toast.makeText(getApplicationContext(), "该功能未接入，接入功能后重试！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isSettingsChanged()) {
            showCloseConfirmDilaog();
            return;
        }
        LCMSDK.resetUser(LCMSDK.getLCMActivity(), new LCMSDK.OnResetUserComplete() {
            @Override
            public void onComplete(User oldUser, User newUser, String type, LCMError error) {
                mUserChangeListener.onResetUser(oldUser, newUser, type, error);
                LCMSDK.showMenubar(LCMSDK.getLCMActivity(), -2);
                finish();
            }
        });
    }

    private void saveEnvStatus(String env, String sandbox) {
        // Fields are updated before storing so later row clicks compare against the new choice.
        mEnv = env;
        mSandBox = sandbox;
        mChangeEnvSpUtils.setCommonString("CONFIG_ENV", env);
        mChangeEnvSpUtils.setCommonString("CONFIG_SANDBOX", sandbox);
        // Signs out through the SDK once the new pair is stored.
        LCMSDK.logout();

        mEnvSettingChanged.setVisibility(View.VISIBLE);
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void changeAppVersion(boolean isUp) {
        // Up adds 1 with no upper limit. Down subtracts 1 only while the value is above 1 and
        // otherwise sets it to 1: 3.0 gives 2.0, and 1.0 stays 1.0.
        if (isUp) {
            mChangedVersion += 1;
        } else {
            if (mChangedVersion <= 1) {
                mChangedVersion = 1f;
            } else {
                mChangedVersion = mChangedVersion - 1;
            }
        }
        // The displayed text uses the default locale.
        String ver = String.format("%.1f", mChangedVersion);
        mVersionTv.setText("appVersion: " + ver);
        // The stored string is the one-decimal value with a decimal point, which initData parses back.
        mChangeEnvSpUtils.setCommonString("CONFIG_APP_VERSION", String.format(Locale.US, "%.1f", mChangedVersion));

        // Starting from 2.0, one step up and one down returns to 2.0 and hides the marker again.
        if (mChangedVersion == mCurrentAppVersion) {
            mVersionSettingChanged.setVisibility(View.INVISIBLE);
        } else {
            mVersionSettingChanged.setVisibility(View.VISIBLE);
        }
    }

    private void showCloseConfirmDilaog() {
        // The notice cannot be cancelled or closed by an outside touch, so only its button
        // dismisses it; the tools screen stays open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage("设置已经修改，需要重新启动应用才能生效！")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void changeEnvChecked(int selectPosition) {
        // Keeps a single selection: every row is cleared before the chosen one is checked.
        for (int i = 0; i < mEnvEntityList.size(); i++) {
            mEnvEntityList.get(i).setChecked(false);
        }
        mEnvEntityList.get(selectPosition).setChecked(true);
        mEnvAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (sActivity != null) {
            // Clearing the static reference stops getActivity() from returning a destroyed screen.
            sActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the menubar is hidden again when this screen returns to the
        // front.
        LCMSDK.hideMenubar(LCMSDK.getLCMActivity());
    }

    public static Activity getActivity() {
        return sActivity;
    }

    /**
     * Replaces any earlier listener; passing null turns off switching and resetting.
     */
    public static void setOnUserChangeListener(OnUserChangeListener listener) {
        mUserChangeListener = listener;
    }

    /**
     * Receives each switch or reset result, error included, just before the tools screen finishes.
     */
    public interface OnUserChangeListener {
        void onChangeUser(User oldUser, User newUser, String type, LCMError error);
        void onResetUser(User oldUser, User newUser, String type, LCMError error);
    }
}
