/*
 * Robolectric tests that drive the signed-in app through the About screen, update checks and
 * downloads, and then through the cash, trade result, account and login screens. A gateway double
 * offers update files with a version number. After each test the offer is withdrawn, so the next
 * test starts without one.
 */
package com.melnoro.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.ListView;

import com.lidroid.xutils.util.OtherUtils;
import com.melnoro.qrcode.activity.LoginActivity;
import com.melnoro.qrcode.activity.MainActivity;
import com.melnoro.qrcode.activity.MyAccountActive;
import com.melnoro.qrcode.fragment.SetCashFragment;
import com.melnoro.qrcode.fragment.TradeSuccessFragment;
import com.melnoro.qrcode.utils.OkHttpHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Content of the offered update: 200,000 bytes filled from a fixed seed, so every run compares
     * the same data.
     */
    private final byte[] apk = new byte[200_000];

    @After
    public void offerNothing() throws Exception {
        // Withdraws any offered update so one test's file does not reach the next test.
        AppDriver.gateway().offer(null, 0);
    }

    private AppDriver about() throws Exception {
        return SignInTest.signedIn().tap(R.id.ll_mine).tap(R.id.ll_about);
    }

    /** The gateway offers an update file as version 2; returns where the app will put it. */
    private File offerUpdate(AppDriver driver) throws Exception {
        new Random(7).nextBytes(apk);
        File file = File.createTempFile("update", ".apk");
        Files.write(file.toPath(), apk);
        AppDriver.gateway().offer(file, 2);
        // Expected download target: the app's disk cache directory with the offered file's name
        // appended.
        return new File(OtherUtils.getDiskCacheDir(driver.app, "") + file.getName());
    }

    private static AppDriver checkAndConfirm(AppDriver driver) {
        // Waits for the update dialog before tapping confirm inside it.
        driver.tap(R.id.ll_updateVersion).settle(() -> driver.dialog() != null);
        return driver.tapInDialog(R.id.tv_confirm);
    }

    @Test
    public void aboutAndAgreementOpenAndGoBack() throws Exception {
        AppDriver driver = about();
        assertEquals(driver.app.getString(R.string.about_travelpay), driver.text(R.id.tv_center));
        driver.tap(R.id.tv_agreement);
        // The agreement loads in a WebView; two back taps then return through About to the Mine
        // screen.
        assertEquals("https://www.merchant-gateway.example/agreement.htm",
                shadowOf((WebView) driver.view(R.id.wv_webview)).getLastLoadedUrl());
        driver.tap(R.id.tv_left);
        assertEquals(driver.app.getString(R.string.about_travelpay), driver.text(R.id.tv_center));
        driver.tap(R.id.tv_left);
        assertEquals(driver.app.getString(R.string.mine), driver.text(R.id.tv_center));
    }

    @Test
    public void aNewerVersionIsOfferedAndAForeignFileIsDeleted() throws Exception {
        AppDriver driver = about();
        File target = offerUpdate(driver);
        // Version 2 is offered, so the dialog names it; cancel closes the dialog without
        // downloading.
        driver.tap(R.id.ll_updateVersion).settle(() -> driver.dialog() != null);
        assertEquals("有新版本2需要更新", ((android.widget.TextView) driver.dialog().findViewById(R.id.tv_version)).getText().toString());
        driver.tapInDialog(R.id.tv_cancel);
        assertNull(driver.dialog());

        // Unlike the next test, no package info is registered for the target; the expected result
        // is a failure toast and no file left behind.
        checkAndConfirm(driver).settle(() -> "下载失败".equals(driver.toast()));
        assertFalse(target.exists());
    }

    @Test
    public void aMatchingDownloadIsResumedOrTakenAsDoneAndInstalled() throws Exception {
        AppDriver driver = about();
        File target = offerUpdate(driver);
        PackageManager pm = driver.app.getPackageManager();
        // The installed app and the archive at target share one signature and one package name, so
        // the download counts as matching.
        Signature[] signatures = {new Signature(new byte[] {1, 2, 3})};
        shadowOf(pm).getInternalMutablePackageInfo(driver.app.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = driver.app.getPackageName();
        archive.signatures = signatures;
        shadowOf(pm).setPackageArchiveInfo(target.getPath(), archive);

        // The existing partial file is the first 100,000 bytes of the update with the first byte
        // flipped. If the app resumes, the flipped byte survives while bytes 1 to 199,999 match
        // the offer; a fresh download would have restored that byte.
        byte[] partial = Arrays.copyOf(apk, apk.length / 2);
        partial[0] ^= 1;
        Files.write(target.toPath(), partial);
        checkAndConfirm(driver).settle(() -> !driver.otherIntents.isEmpty());
        byte[] downloaded = Files.readAllBytes(target.toPath());
        assertEquals("the kept part stays", partial[0], downloaded[0]);
        assertTrue("the rest was fetched", Arrays.equals(Arrays.copyOfRange(apk, 1, apk.length),
                Arrays.copyOfRange(downloaded, 1, downloaded.length)));
        assertEquals(Intent.ACTION_VIEW, driver.otherIntents.remove(0).getAction());

        // Second run: the file is already complete at 200,000 bytes, so it must be installed
        // unchanged, with the package-archive MIME type.
        checkAndConfirm(driver).settle(() -> !driver.otherIntents.isEmpty());
        assertEquals("a complete file (416) is installed as it is", apk.length, target.length());
        assertEquals("application/vnd.android.package-archive", driver.otherIntents.get(0).getType());
    }

    @Test
    public void noNewerVersionOrNoNetworkSaysSo() throws Exception {
        AppDriver driver = about();
        // Offering version 1 means no newer version: the app shows a toast and no dialog.
        AppDriver.gateway().offer(File.createTempFile("update", ".apk"), 1);
        driver.tap(R.id.ll_updateVersion).settle(() -> "当前已是最新版本!".equals(driver.toast()));
        assertNull(driver.dialog());
        // Reserved characters in a value are percent-encoded, & to %26, = to %3D and # to %23, so
        // the value is not split apart.
        assertEquals("query values stay whole", "&appName=a%26b%3Dc%23d",
                OkHttpHelper.setGetUrlParams(Collections.singletonMap("appName", (Object) "a&b=c#d")));

        // With no active network, the check must end in a toast rather than a crash.
        shadowOf((ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        driver.tap(R.id.ll_updateVersion);
        assertEquals("the app lives on", "网络不可用", driver.toast());
    }

    private static void show(AppDriver driver, Fragment fragment, Bundle args) {
        // Puts the fragment straight into the global container and commits synchronously, so its
        // views exist right afterwards.
        fragment.setArguments(args);
        ((AppCompatActivity) driver.front()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_globalcontainer, fragment).commitNow();
    }

    @Test
    public void remainingScreensOpenAndDoTheirWork() throws Exception {
        AppDriver driver = SignInTest.signedIn();
        show(driver, new SetCashFragment(), null);
        driver.settle(() -> driver.text(R.id.tv_showRate).length() > 0);
        // Worked value: typing 1000 at a rate of 0.0052 gives 1000 × 0.0052 = 5.2.
        assertEquals("1韩元 = 0.0052 人民币", driver.text(R.id.tv_showRate));
        driver.type(R.id.et_inputCash, "1000");
        assertEquals("5.2", driver.text(R.id.tv_rmbcash));
        driver.tap(R.id.tv_confirm).settle(() -> driver.text(R.id.tv_setCash).length() > 0);
        assertEquals("$10.00", driver.text(R.id.tv_setCash));
        // The QR code on screen holds a URL; fetching it must return a body that starts with "paid
        // ".
        try (InputStream in = new URL(driver.qrOnScreen()).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").startsWith("paid "));
        }

        Bundle args = new Bundle();
        args.putString("cash", "100");
        args.putString("rqcode", "123456");
        show(driver, new TradeSuccessFragment(), args);
        driver.settle(() -> driver.dialog() == null);
        assertEquals("100", driver.text(R.id.tv_cash));

        // With the gateway stopped, SetCashFragment's load fails and LoadingPage shows its English
        // retry text.
        AppDriver.stopGateway();
        show(driver, new SetCashFragment(), null);
        driver.settle(() -> driver.screen().contains("Load failed, tap to retry"));

        driver.app.startActivity(new Intent(driver.app, MyAccountActive.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        driver.settle(() -> driver.front() instanceof MyAccountActive);
        // The account list is expected to show two rows.
        assertEquals(2, ((ListView) driver.view(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void backShowsTheExitHintAndNobodySignedInGoesToLogin() throws Exception {
        // Nobody is signed in on a fresh driver, so opening MainActivity lands on LoginActivity,
        // where back shows the exit hint.
        AppDriver driver = new AppDriver();
        driver.app.startActivity(new Intent(driver.app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        driver.settle(() -> driver.front() instanceof LoginActivity);

        driver.front().onBackPressed();
        assertEquals("Press again to Exit Application", driver.toast());
    }
}
