/*
 * Runs the settings screen, where a single click switch sends each row to another screen, a
 * version check, cache clearing or logout. Cache sizing and clearing run on worker threads and
 * report back as messages to LocalHandler, which is bound to the main thread and updates the views
 * only while the activity is still reachable. The version check sends the installed package name
 * and version code to the server, and onResCallback stores the parsed reply in mCheckResponse,
 * which the upgrade dialog and the download service then read. Logout clears the local profile,
 * logs out of the chat SDK, resets the push alias and returns to the main tab screen.
 */
package com.elvifen.engineer.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elvifen.engineer.R;
import com.elvifen.engineer.activity.BaseActivity;
import com.elvifen.engineer.activity.MainTabActivity;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.local.LoginProfile;
import com.elvifen.engineer.parse.CheckVersionParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.CheckVersionResponse;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.service.UpdateApkService;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.FileUtil;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.LogUtil;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SettingActivity extends BaseActivity implements OnClickListener, ResCallbackListener {

    /**
     * mTxtSize shows the cache size with an "M" suffix and is emptied after a successful clear.
     */
    private TextView mTxtVersion, mTxtSize;

    private View mViewClear, mViewAbout, mViewCheckVersion, mViewLogout, mViewFeedback,
            mViewEditPwd, mViewEditInfo, mViewEnvironment;

    /**
     * Holds the last checkNewVersion reply with a non-zero result. It is set before
     * showUpgradeDialog runs, and both the dialog and startDownload read it.
     */
    private CheckVersionResponse mCheckResponse;
    /**
     * Built in onCreate on the main thread, so messages sent from the worker threads are handled
     * on the main thread.
     */
    private Handler mHandler;
    /**
     * Filled only by checkVersion and shown as the current version in the upgrade dialog. It stays
     * "" if the package lookup fails.
     */
    private String versionName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler has to exist before initView, because initView starts getCacheSize, whose
        // thread posts through mHandler.
        mHandler = new LocalHandler(this);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(this).inflate(R.layout.setting_layout, null);
        setActivityContent(view);

        mViewEditPwd = view.findViewById(R.id.lay_modify_pwd);
        mViewEditInfo = view.findViewById(R.id.lay_modify_info);
        mViewFeedback = view.findViewById(R.id.lay_feedback);
        mTxtVersion = (TextView) view.findViewById(R.id.txt_version);
        mViewCheckVersion = view.findViewById(R.id.lay_check_version);
        mViewAbout = view.findViewById(R.id.lay_about);
        mViewEnvironment = view.findViewById(R.id.lay_environment);
        mTxtSize = (TextView) view.findViewById(R.id.txt_cache_size);
        mViewClear = view.findViewById(R.id.lay_clear);
        mViewLogout = view.findViewById(R.id.lay_logout);

        // Any failure in setCurrentVersion is only printed, and the version label keeps whatever
        // text the layout gives it.
        setCurrentVersion();
        showHideLoadingView(0);
        mTxtTitle.setText("设置");
        mBackView.setVisibility(View.VISIBLE);

        mViewEditPwd.setOnClickListener(this);
        mViewEditInfo.setOnClickListener(this);
        mViewFeedback.setOnClickListener(this);
        mViewCheckVersion.setOnClickListener(this);
        mViewAbout.setOnClickListener(this);
        mViewClear.setOnClickListener(this);
        mViewLogout.setOnClickListener(this);
        mViewEnvironment.setOnClickListener(this);

        // Returns at once. The size text is filled in later, when message 11002 arrives.
        getCacheSize();
    }

    private void setCurrentVersion() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String versionName = packInfo.versionName;
            mTxtVersion.setText("当前版本：V" + versionName);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void getCacheSize() {
        new Thread() {
            @Override
            public void run() {
                // The long is autoboxed into a Long in msg.obj, which is the type LocalHandler
                // casts back to.
                long size = FileUtil.getCahceSize(SettingActivity.this);
                // 11002: cache size computed
                Message msg = mHandler.obtainMessage(11002);
                msg.obj = size;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    private void clearCache() {
        // The progress dialog stays up until LocalHandler handles message 11003 after the clear.
        showProgressDialog("正在清理···");
        new Thread() {
            @Override
            public void run() {
                FileUtil.clearCache(SettingActivity.this);
                // 11003: cache cleared
                mHandler.sendEmptyMessage(11003);
            }
        }.start();
    }

    private void showClearDialog() {
        Dialog dialog = new Dialog(this, R.style.engineer_NoFullScreenDialog);
        View lay = initClearDialog(dialog);
        dialog.setContentView(lay);
        // The second setContentView sets the window width to 80% of the screen width, truncated to
        // an int. For example, 1080 px gives 864 px.
        int[] wh = CommonUtil.getScreenWH(this);
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (wh[0] * 0.8);
        dialog.setContentView(lay, p);
        dialog.show();
    }

    private View initClearDialog(final Dialog dialog) {
        View lay = LayoutInflater.from(this).inflate(R.layout.clear_cache_dialog, null);
        View okView = lay.findViewById(R.id.clear_ok);
        View cancelView = lay.findViewById(R.id.clear_cancel);
        okView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is closed first, and clearCache then shows its own progress
                // dialog.
                dialog.cancel();
                clearCache();
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return lay;
    }

    @Override
    public void onClick(View v) {
        // Views whose id has no case here do nothing.
        switch (v.getId()) {
            case R.id.lay_modify_pwd:
                IntentUtil.gotoChangePassword(this);
                break;
            case R.id.lay_modify_info:
                IntentUtil.gotoEditPersonalInfo(this);
                break;
            case R.id.lay_feedback:
                IntentUtil.gotoFeedbackActivity(this);
                break;
            case R.id.lay_check_version:
                checkVersion();
                break;
            case R.id.lay_about:
                IntentUtil.gotoAboutActivity(this);
                break;
            case R.id.lay_clear:
                showClearDialog();
                break;
            case R.id.lay_logout:
                showLogoutDialog();
                break;
            case R.id.lay_environment:
                gotoSelectEnv();
                break;
        }
    }
    
    private void gotoSelectEnv() {
        Intent intent = new Intent(this, SelectEnvActivity.class);
        startActivity(intent);
    }

    private void showLogoutDialog() {
        Dialog dialog = new Dialog(this, R.style.engineer_NoFullScreenDialog);
        View lay = initLogoutDialog(dialog);
        dialog.setContentView(lay);
        // Uses the same 80%-of-screen-width sizing as the clear-cache dialog.
        int[] wh = CommonUtil.getScreenWH(this);
        android.view.WindowManager.LayoutParams p = dialog.getWindow()
                .getAttributes();
        p.width = (int) (wh[0] * 0.8);
        dialog.setContentView(lay, p);
        dialog.show();
    }

    private View initLogoutDialog(final Dialog dialog) {
        View lay = LayoutInflater.from(this).inflate(R.layout.logout_dialog,
                null);
        View okView = lay.findViewById(R.id.quit_ok);
        View cancelView = lay.findViewById(R.id.quit_cancel);
        okView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout work starts before the dialog closes. The navigation back to the main
                // tab happens later, in the chat logout callback.
                logout();
                dialog.cancel();
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return lay;
    }
    
    private void checkVersion() {
        showProgressDialog("正在处理···");
        // If the package lookup fails, both parameters are sent as empty strings.
        String versionNum = "";
        String packageName = "";
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // The numeric versionCode is sent as a string, e.g. 12 becomes "12", while versionName
            // is kept only for display.
            versionNum = String.valueOf(packInfo.versionCode);
            packageName = packInfo.packageName;
            versionName = packInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        ParserBase parser = new CheckVersionParser(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("packageName", packageName);
        map.put("versionNum", versionNum);
        // The key "checkNewVersion" names the request and the error listener, and onResCallback
        // matches on that same key. The progress dialog shown above is dismissed there.
        RequestParamsUtils.setRequestParams(this, map, "checkNewVersion",
                true, parser, this, new ResErrorListener(this, "checkNewVersion", this));
    }

    private void logout() {
        showProgressDialog("正在注销···");
        // The local login profile is cleared synchronously, before the asynchronous chat logout
        // starts.
        LoginProfile.logout(this);
        DemoHXSDKHelper.getInstance().logout(false, new EMCallBack() {
            @Override
            public void onSuccess() {
                // The UI work is posted with runOnUiThread so that it runs on the main thread
                // whatever thread the SDK calls back on.
                SettingActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                        Intent intent = new Intent(SettingActivity.this, MainTabActivity.class);
                        // CLEAR_TOP brings a running MainTabActivity to the top and finishes the
                        // activities above it in the task, this one included. The "logout" extra
                        // is there for that screen to read.
                        intent.putExtra("logout", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                // The local session is already cleared, so a failed chat logout ends the same way.
                onSuccess();
            }
        });
        // Starts right after the chat logout, without waiting for it. An empty alias and null tags
        // are sent, and the result code is only logged: 0 as success, 6002 as the timeout the
        // message describes, anything else by its number.
        JPushInterface.setAliasAndTags(getApplicationContext(), "", null, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                String logs;
                switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                }
                LogUtil.e("SettingActivity", logs);
            }
        });
    }

    /**
     * Can only be called after onResCallback has set mCheckResponse, because initDialogView reads
     * from it.
     */
    private void showUpgradeDialog() {
        Dialog dialog = new Dialog(this, R.style.engineer_NoFullScreenDialog);
        View lay = initDialogView(dialog);
        dialog.setContentView(lay);
        int[] wh = CommonUtil.getScreenWH(this);
        android.view.WindowManager.LayoutParams p = dialog.getWindow()
                .getAttributes();
        p.width = (int) (wh[0] * 0.8);
        dialog.setContentView(lay, p);
        dialog.show();
    }

    private View initDialogView(final Dialog dialog) {
        View lay = LayoutInflater.from(this).inflate(R.layout.upgrade_dialog, null);
        TextView newVersion = (TextView) lay.findViewById(R.id.new_version);
        TextView oldVersion = (TextView) lay.findViewById(R.id.current_version);
        TextView updateContent = (TextView) lay.findViewById(R.id.update_content);
        Button btnUpgrade = (Button) lay.findViewById(R.id.btn_upgrade);
        Button btnCancel = (Button) lay.findViewById(R.id.cancel_upgrade);

        newVersion.setText("最新版本：" + mCheckResponse.getServerVersionShow());
        // Shows versionName with no "V" prefix, unlike the label on the main settings screen.
        oldVersion.setText("当前版本：" + versionName);
        updateContent.setText(mCheckResponse.getDes());

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The APK URL goes to the service before the dialog closes. The download itself
                // happens in UpdateApkService.
                startDownload();
                dialog.cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return lay;
    }

    private void startDownload() {
        Intent intent = new Intent(this, UpdateApkService.class);
        intent.putExtra("apk_url", mCheckResponse.getUrl());
        startService(intent);
    }

    @Override
    public void onResCallback(String key, ResponseBase response) {
        // The progress dialog is dismissed first, so it closes whatever the result is.
        dismissProgressDialog();
        // A result of 0 is shown to the user as the server's message. Any other result is handled
        // as a reply to the request named by key.
        if (response.getResult() == 0) {
            Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
        } else {
            if (key.equals("checkNewVersion")) {
                // This cast depends on checkVersion having sent this key with a
                // CheckVersionParser.
                mCheckResponse = (CheckVersionResponse) response;
                // 1: a newer version is available
                if (mCheckResponse.getUpdateStatus() == 1) {
                    showUpgradeDialog();
                } else {
                    // The up-to-date toast puts the server's version on a second line and is
                    // centred on the screen.
                    String msg = "已是最新版本\n" + mCheckResponse.getServerVersionShow();
                    Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    /**
     * The handler is static and holds only a weak reference, so pending messages do not keep a
     * finished activity alive. Once the activity has been collected, messages are dropped.
     */
    static class LocalHandler extends Handler {

        WeakReference<SettingActivity> mActivityReference;

        LocalHandler(SettingActivity activity) {
            mActivityReference = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SettingActivity activity = mActivityReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 11002:
                    long size = (Long) msg.obj;
                    // A size of 0 or less leaves the label as it is, with no "0M" shown.
                    if (size > 0) {
                        activity.mTxtSize.setText(String.valueOf(size) + "M");
                    }
                    break;
                case 11003:
                    activity.dismissProgressDialog();
                    // The label is emptied rather than set to zero, which matches how a zero size
                    // is shown at startup.
                    activity.mTxtSize.setText("");
                    Toast.makeText(activity, "清除缓存成功！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
