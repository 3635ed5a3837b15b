/*
 * Checks the server for a newer app build and, if the user accepts, downloads and installs it.
 * Each start command reads an optional start type from the intent and sends a signed GET request.
 * A successful reply is stored in MyApplication.appInfoBean and compared with the installed
 * versionCode, which leads either to an upgrade dialog or to a "latest version" toast. Confirming
 * the dialog starts a resumable download whose onStart callback builds the progress notification,
 * so the notification fields are set before the progress and completion handlers use them. A
 * finished file is installed only if its package name and signatures match the running app.
 */
package com.melnoro.qrcode.utils;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.config.Api;
import com.melnoro.qrcode.base.MyApplication;
import com.melnoro.qrcode.bean.AppInfoBean;
import com.melnoro.qrcode.bean.RequestModel;
import com.melnoro.qrcode.helps.HttpManagerX;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.OtherUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class AppUpgradeService extends Service {

    /**
     * Intent extra key for the start type; the value 1 makes a "no version info" reply show a
     * toast, and any other value stays silent in that case.
     */
    public static final String EXTRA_SERVICE_START_TYPE = "extra_service_start_type";
    private static final int DEFAULT_START_TYPE = 0;

    /**
     * Set from each non-null start intent and read later in the version-check success callback.
     */
    private int mStartType = DEFAULT_START_TYPE;

    private PendingIntent mPendingIntent;
    private NotificationManager mNotificationManager;
    public static final int mNotificationId = 100;
    private Notification mNotification;
    private Dialog dialog;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a sticky restart, ruled out below, gives a null intent; the start type is then kept.
        if (intent != null) {
            getIntentData(intent);
        }
        requestCheckVersion();
        // Every start command runs a new version check; the system does not start it again.
        return START_NOT_STICKY;
    }

    /**
     * 对应onStartCommand(Intent intent, int flags, int startId)方法中的intent
     */
    private void getIntentData(Intent intent) {
        mStartType = intent.getIntExtra(EXTRA_SERVICE_START_TYPE, DEFAULT_START_TYPE);
    }


    /**
     * 安装apk包
     *
     * @param apkFilePath apk文件路径
     */
    private Boolean installApkPackage(String apkFilePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkFilePath), "application/vnd.android.package-archive");
        MyApplication.getsActivity().startActivity(intent);
        return true;
    }


    /**
     * 请求接口  APP更新
     */
    private void requestCheckVersion() {
        // The installed versionCode is captured once so that the asynchronous callback compares
        // against it.
        final PackageInfo info = getCurrentPackageInfo();
        final int curVersion = info.versionCode;

        RequestModel requestModel = new RequestModel();
        requestModel.put("appType", "00");
        requestModel.put("appName","android");
        // The nonce is the current time down to milliseconds, 17 digits, so repeated checks send
        // different signed strings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timeNow = sdf.format(new Date());
        requestModel.put("nonce_str",timeNow);
        requestModel.put("version", "V1.0");

        //签名
        Map<String, Object> data = requestModel.getmData();
        // The TreeMap orders the parameters by key (appName, appType, nonce_str, version) before
        // signing, and String.valueOf turns each value into text. The signature is added only
        // afterwards, so it is not part of its own input.
        TreeMap<String, String> result = new TreeMap<>();
        for (Map.Entry<String,Object> item:data.entrySet()) {
            result.put(item.getKey(), String.valueOf(item.getValue()));
        }
        String signatureStr = SignUtils.signMD5(result);
        requestModel.put("signature", signatureStr);

        OkHttpHelper.getInstance(MyApplication.context);
        OkHttpHelper.requestInterface_GET(Api.API_VERSION_URL, requestModel, new BaseCallBack<AppInfoBean>() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onSuccess(String response, AppInfoBean actModel) {
                // Stored globally before the code check, so the dialog's confirm button later
                // downloads from this reply.
                MyApplication.appInfoBean = actModel;
                if (actModel.getRespCode().equals("0000")) { // 成功
                    if (actModel.getAppVersion() != null) { // 有版本信息
                        // Only a strictly greater server version opens the dialog: server "12"
                        // against installed 11 prompts, while "11" does not.
                        if (StringUtils.toInt(actModel.getAppVersion())>curVersion) {
                            showDialogUpgrade(actModel);
                        } else {
                            // When the app is up to date, the toast is shown only if the current
                            // activity contains tv_update_info, so checks started on other screens
                            // stay silent.
                            TextView info = MyApplication.getsActivity().findViewById(R.id.tv_update_info);
                            if (info != null) {
                                ToastUtil.showToast("当前已是最新版本!");
                            }
                        }
                    }else {  // 没有最新版本
                        if (mStartType==1){
                            ToastUtil.showToast("当前已是最新版本!");
                        }
                    }
                } else {
                    // Any code other than "0000" shows the server's own description.
                    ToastUtil.showToast(actModel.getRespDesc());
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {

            }
        });
    }

    private void showDialogUpgrade(final AppInfoBean beanModel) {
        if (beanModel != null) {
            View dialogView = View.inflate(MyApplication.getsActivity(), R.layout.view_update,
                    null);
            // Kept in a field so both button listeners can dismiss it; a later check replaces it.
            dialog = createDialog(dialogView);
            // The window type is set before show() because a window's type must be chosen before
            // the window is added.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();

            TextView tvVersion = dialogView.findViewById(R.id.tv_version);
            tvVersion.setText("有新版本"+beanModel.getAppVersion()+"需要更新");

            TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView tvConfirm = dialogView.findViewById(R.id.tv_confirm);
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the global bean, which onSuccess set to this same reply unless a newer
                    // check has replaced it since.
                    startDownLoad(MyApplication.appInfoBean);
                    dialog.dismiss();
                }
            });
        }
    }

    protected Dialog createDialog(View v) {
        // Scales the inflated view with AutoLayout before it goes into the AlertDialog built on
        // the current activity.
        AutoUtils.auto(v);
        AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getsActivity());
        return builder.setView(v).create();
    }




    private void startDownLoad(final AppInfoBean data){
        // The target is the cache directory returned by getDiskCacheDir, followed by the last path
        // segment of the app name plus ".apk"; a name "scanner" becomes "scanner.apk" there.
        final String target = OtherUtils.getDiskCacheDir(getApplicationContext(),"") + new File(String.valueOf(data.getAppName())).getName() + ".apk";

        // The true argument lets the download resume into a partial file already at target, which
        // is why a 416 reply is handled below as a finished file.
        HttpManagerX.getHttpUtils().download(data.getAppUrl(), target, true, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                initNotification(data);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Multiplying before dividing keeps integer precision: 512000 of 2048000 bytes
                // gives 51200000 / 2048000 = 25.
                int progress = (int) (((long) 100 * current) / total);
                mNotification.contentView.setProgressBar(R.id.upgradeService_pb, 100, progress, false);
                mNotification.contentView.setTextViewText(R.id.upgradeService_tv, progress + "%");
                mNotificationManager.notify(mNotificationId, mNotification);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                dealDownloadSuccess(responseInfo.result.getAbsolutePath());
            }

            @Override
            public void onFailure(HttpException httpException, String s) {
                // 416：文件已完整下载
                if (httpException != null && httpException.getExceptionCode() == 416){
                    // Uses the computed target path, because no ResponseInfo result is available
                    // in the failure callback.
                    dealDownloadSuccess(target);
                }else {
                    ToastUtil.showToast("下载失败");
                }
            }
        });
    }


    private void initNotification(AppInfoBean data) {

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification();
        mNotification.icon = R.mipmap.app_log;                                               //设置状态栏图片
        mNotification.tickerText = data.getAppName() +".apk" + "正在下载中";   //设置状态栏显示文字


        // The custom layout shows the app name, status, progress bar and percent text, and later
        // steps update all of them through contentView.
        mNotification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.service_download_view);
        Intent completingIntent = new Intent();
        //FLAG_ACTIVITY_SINGLE_TOP 启动的activity处于返回栈顶时，不另外启动一个新的实例
        completingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        completingIntent.setClass(getApplication().getApplicationContext(), AppUpgradeService.class);
        // Tapping the notification starts this service again without the start-type extra, which
        // runs another version check with type 0. FLAG_UPDATE_CURRENT reuses one PendingIntent for
        // this request code.
        mPendingIntent = PendingIntent.getService(AppUpgradeService.this, R.string.app_name, completingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = mPendingIntent;//设置Pending对象
        mNotification.contentView.setTextViewText(R.id.upgradeService_tv_appname, data.getAppName() +".apk");
        mNotification.contentView.setTextViewText(R.id.upgradeService_tv_status, "下载中");
        mNotification.contentView.setProgressBar(R.id.upgradeService_pb, 100, 0, false);
        mNotification.contentView.setTextViewText(R.id.upgradeService_tv, "0%");
        // Cancelling first clears any notification left under the same id by an earlier download.
        mNotificationManager.cancel(mNotificationId);
        mNotificationManager.notify(mNotificationId, mNotification);

    }

    public void dealDownloadSuccess(String downLoadPath) {
        if(!TextUtils.isEmpty(downLoadPath)){
            // A file whose package name or signatures differ from the running app is deleted and
            // reported as a failed download, and nothing is installed.
            if (!hasSameSignatureAsInstalled(downLoadPath)) {
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(mNotificationId);
                }
                new File(downLoadPath).delete();
                ToastUtil.showToast("下载失败");
                return;
            }
            mNotification.contentView.setViewVisibility(R.id.upgradeService_pb, View.GONE);
            //铃声提示
            mNotification.defaults = Notification.DEFAULT_SOUND;
            mNotification.contentIntent = mPendingIntent;                                       //设置Pending对象
            mNotification.contentView.setTextViewText(R.id.upgradeService_tv_status, "下载完成");
            mNotification.contentView.setTextViewText(R.id.upgradeService_tv, "100%");
            // Posting and then cancelling at once lets the sound default fire while leaving no
            // entry behind before the installer opens.
            mNotificationManager.notify(mNotificationId, mNotification);
            mNotificationManager.cancel(mNotificationId);
            installApkPackage(downLoadPath);
            ToastUtil.showToast("下载完成");
        }
    }

    /**
     * 检查apk包名与签名是否与当前应用一致
     */
    private boolean hasSameSignatureAsInstalled(String apkFilePath) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_SIGNATURES);
        // An unparsable file gives a null archive info, and a package name other than this app's
        // is rejected before any signatures are compared.
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo currentInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] current = currentInfo.signatures;
            // Arrays.equals compares the signature arrays element by element, so the same
            // certificates in the same order are required.
            return current != null && Arrays.equals(current, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取当前包信息
     *
     * @return 当前包信息
     */
    private PackageInfo getCurrentPackageInfo() {
        // Package info comes from the current activity's application; if the lookup fails, the
        // stack trace is printed and null is returned.
        PackageManager pm = MyApplication.getsActivity().getApplication().getPackageManager();
        PackageInfo apkInfo = null;
        try {
            String packagename = MyApplication.getsActivity().getApplication().getPackageName();
            apkInfo = pm.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apkInfo;
    }
}
