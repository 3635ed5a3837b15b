/*
 * Tests signing in and out against the gateway: field checks before any request, a wrong password,
 * a gateway that is down, the state kept after sign-in and after a restart, and sign-out. signedIn
 * is the starting point the other test classes share: it signs in merchant M100001 and waits until
 * the home screen shows its first trade.
 */
package com.melnoro.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnoro.qrcode.activity.LoginActivity;
import com.melnoro.qrcode.activity.MainActivity;
import com.melnoro.qrcode.base.MyApplication;
import com.melnoro.qrcode.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.TreeMap;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * signIn can return before the home data has loaded, so this also waits until tv_firstNum
     * exists on the front activity and has text.
     */
    static AppDriver signedIn() throws Exception {
        AppDriver driver = new AppDriver().launch().signIn("M100001", "cashier", "pass1234");
        return driver.settle(() -> driver.front().findViewById(R.id.tv_firstNum) != null
                && driver.text(R.id.tv_firstNum).length() > 0);
    }

    @Test
    public void emptyFieldsShowTheirToastAndSendNothing() throws Exception {
        AppDriver driver = new AppDriver().launch();
        // Each tap reports the first empty field, in the order merchant number, user name,
        // password.
        driver.tap(R.id.login);
        assertEquals(driver.app.getString(R.string.no_merchantNo), driver.toast());
        driver.type(R.id.et_merchantname, "M100001").tap(R.id.login);
        assertEquals(driver.app.getString(R.string.no_username), driver.toast());
        driver.type(R.id.et_username, "cashier").tap(R.id.login);
        assertEquals(driver.app.getString(R.string.no_password), driver.toast());
        assertNull("no request was sent", driver.dialog());
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        AppDriver driver = new AppDriver().launch().signIn("M100001", "cashier", "wrong");
        assertEquals("Login Faild", driver.toast());
        assertTrue(driver.front() instanceof LoginActivity);
    }

    @Test
    public void gatewayDownShowsNetworkError() throws Exception {
        AppDriver driver = new AppDriver().launch();
        // Stopped after launch, so the login screen is up but the sign-in request cannot connect;
        // the next driver created brings the gateway back.
        AppDriver.stopGateway();
        driver.signIn("M100001", "cashier", "pass1234");
        assertEquals("Network Error!", driver.toast());
        assertTrue(driver.front() instanceof LoginActivity);
    }

    @Test
    public void signInOpensHomeAndAStartAgainKeepsTheLogin() throws Exception {
        AppDriver driver = signedIn();
        assertTrue(driver.front() instanceof MainActivity);
        assertFalse(PrefUtils.getString(driver.app, "token", "").isEmpty());
        String secretKey = PrefUtils.getString(driver.app, "privateKey", "");
        assertFalse(secretKey.isEmpty());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("the secret key is kept out of the log", item.msg.contains(secretKey));
        }
        assertEquals(driver.app.getString(R.string.travelpay), driver.text(R.id.tv_center));

        // restart clears only memory, so home comes back from stored preferences and files, with
        // the user info rebuilt for the same merchant.
        driver.restart();
        assertTrue(driver.front() instanceof MainActivity);
        assertEquals("M100001", ((MyApplication) driver.app).getUserInfo().getMerNo());
    }

    @Test
    public void signOutEndsTheTokenAndLocksTheMerchantNo() throws Exception {
        AppDriver driver = signedIn();
        String token = PrefUtils.getString(driver.app, "token", "");
        // Cancel in the logout dialog keeps the session. Confirm returns to login with the
        // merchant number filled in and not focusable, and with the stored token emptied.
        driver.tap(R.id.ll_mine).tap(R.id.ll_exit).tapInDialog(R.id.vlogout_cancel);
        assertNull(driver.dialog());
        assertTrue(driver.front() instanceof MainActivity);

        driver.tap(R.id.ll_exit).tapInDialog(R.id.vlogout_confirm);
        driver.settle(() -> driver.front() instanceof LoginActivity);
        assertEquals("M100001", driver.text(R.id.et_merchantname));
        assertFalse(driver.view(R.id.et_merchantname).isFocusable());
        assertEquals("", PrefUtils.getString(driver.app, "token", null));
        // Sends the old token straight to the gateway's doLogout answer to show the gateway no
        // longer accepts it.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("signature", "x");
        assertEquals(Gateway.BAD_TOKEN, AppDriver.gateway().answer("doLogout", params).get("respCode").getAsString());

        // With the token emptied, a new process opens on LoginActivity.
        driver.restart();
        assertTrue(driver.front() instanceof LoginActivity);
    }
}
