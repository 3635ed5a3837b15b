/*
 * Tests collecting money: the amount keypad, a QR code shown for a payer to scan, and a payer's
 * code scanned with the camera. Results are checked on screen and through the gateway. Each test
 * signs in with SignInTest.signedIn and opens the keypad from one of two home buttons, tv_right
 * for the QR-code flow and iv_scan for the scan flow.
 */
package com.melnoro.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnoro.qrcode.activity.CaptureActivity;
import com.melnoro.qrcode.activity.MainActivity;
import com.melnoro.qrcode.activity.PaySuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    /**
     * Taps the opener first, then the digits; an empty string just opens the keypad.
     */
    private static AppDriver keypad(AppDriver driver, int opener, String digits) {
        return press(driver.tap(opener), digits);
    }

    private static AppDriver press(AppDriver driver, String digits) {
        for (char digit : digits.toCharArray()) {
            // Key ids are looked up by resource name, so the digit 5 taps the view with id
            // tv_num5.
            driver.tap(driver.app.getResources().getIdentifier("tv_num" + digit, "id", driver.app.getPackageName()));
        }
        return driver;
    }

    @Test
    public void keypadBuildsTheAmountWithTheMerchantsSymbol() throws Exception {
        AppDriver driver = keypad(SignInTest.signedIn(), R.id.iv_scan, "");
        assertEquals("$", driver.text(R.id.tv_setCoinType));
        driver.tap(R.id.tv_confirm);
        assertEquals("Please Input Amount", driver.toast());
        // "00120" loses its two leading zeros to become 120, and delete then leaves 12.
        press(driver, "00120").tap(R.id.tv_delete);
        assertEquals("no leading zero; delete takes the last digit", "12", driver.text(R.id.tv_inputCash));
    }

    @Test
    public void qrCodeCollectsThroughTheGateway() throws Exception {
        // The digits 1209 are shown as $12.09 once the code is generated.
        AppDriver driver = keypad(SignInTest.signedIn(), R.id.tv_right, "1209");
        driver.tap(R.id.rb_alipay).tap(R.id.tv_confirm);
        // The code appears after a gateway reply, so the test waits for the amount label to fill
        // before reading the image.
        driver.settle(() -> driver.text(R.id.tv_setCash).length() > 0);
        assertEquals("$12.09", driver.text(R.id.tv_setCash));
        String codeUrl = driver.qrOnScreen();
        // The code holds a gateway URL. Fetching it pays the order, and the reply names the order
        // number that comes first in the gateway's list for M100001.
        assertTrue(codeUrl, codeUrl.startsWith(AppDriver.gateway().base() + "pay?id="));
        String orderNo = AppDriver.gateway().orderNos("M100001").get(0);
        try (InputStream in = new URL(codeUrl).openStream()) {
            assertEquals("paid " + orderNo, new String(in.readAllBytes(), "UTF-8"));
        }

        // Back on the amount screen, the records list opened from home then shows the paid order
        // as its first row.
        driver.tap(R.id.tv_setCash);
        assertEquals(driver.app.getString(R.string.set_cash), driver.text(R.id.tv_center));
        driver.tap(R.id.tv_left).tap(R.id.ll_recodes).tapRow(0);
        assertEquals(orderNo, driver.text(R.id.tv_orderNum));
        assertEquals("Paid", driver.text(R.id.tv_tradeStatus));
        assertEquals("12.09USD", driver.text(R.id.tv_cash));
    }

    @Test
    public void anUnknownCurrencyIsRefused() throws Exception {
        // The signed-in user's currency is changed in memory only, before the code is requested;
        // the request is refused with a toast and no image is set.
        AppDriver driver = SignInTest.signedIn();
        ((com.melnoro.qrcode.base.MyApplication) driver.app).getUserInfo().setSupportCurrency("XYZ");
        keypad(driver, R.id.tv_right, "5").tap(R.id.tv_confirm);
        assertEquals("unsupported currency", driver.toast());
        assertNull(((android.widget.ImageView) driver.view(R.id.iv_rqcode)).getDrawable());
    }

    @Test
    public void scanAsksForTheCameraFirst() throws Exception {
        AppDriver driver = keypad(SignInTest.signedIn(), R.id.iv_scan, "50");
        // With deny, the app toasts and stays on MainActivity; the second confirm, now allowed,
        // opens CaptureActivity with the amount and pay mode as extras.
        driver.allowPermissions = false;
        driver.tap(R.id.rb_alipay).tap(R.id.tv_confirm);
        assertEquals("Permission Denied", driver.toast());
        assertTrue(driver.front() instanceof MainActivity);

        driver.allowPermissions = true;
        driver.tap(R.id.tv_confirm);
        assertTrue(driver.front() instanceof CaptureActivity);
        assertEquals("50", driver.front().getIntent().getStringExtra("cash"));
        assertEquals("ALIPAY", driver.front().getIntent().getStringExtra("payMode"));
    }

    @Test
    public void aRefusedOrUnreachableRateClosesThePayingDialog() throws Exception {
        // The currency is changed after the capture screen opens, just before the scan. The second
        // half stops the gateway so the request fails at the network. Either way, no dialog may
        // remain.
        AppDriver driver = keypad(SignInTest.signedIn(), R.id.iv_scan, "50").tap(R.id.tv_confirm);
        ((com.melnoro.qrcode.base.MyApplication) driver.app).getUserInfo().setSupportCurrency("XYZ");
        driver.scan("6225880012345678");
        assertEquals("unsupported currency", driver.toast());
        assertNull(driver.dialog());

        keypad(driver.tap(R.id.tv_confirm), R.id.iv_scan, "7").tap(R.id.tv_confirm);
        AppDriver.stopGateway();
        driver.scan("6225880012345678");
        assertEquals("网络请求失败。。。", driver.toast());
        assertNull(driver.dialog());
    }

    @Test
    public void scannedCodePaysOrIsDeclined() throws Exception {
        // This code text gets a success result and PaySuccessActivity; a code text the gateway
        // declines shows the failure text, and tv_left leads back to MainActivity.
        AppDriver driver = keypad(SignInTest.signedIn(), R.id.iv_scan, "50");
        driver.tap(R.id.tv_confirm);
        assertTrue(driver.front() instanceof CaptureActivity);
        driver.scan("6225880012345678");
        assertTrue(driver.front() instanceof PaySuccessActivity);
        // The result text is read only after any dialog on the result screen has closed.
        driver.settle(() -> driver.dialog() == null);
        assertEquals("下单支付成功", driver.text(R.id.tv_cash));
        driver.tap(R.id.tv_confirm);
        assertTrue(driver.front() instanceof MainActivity);

        keypad(driver, R.id.iv_scan, "7").tap(R.id.tv_confirm).scan("not-a-payer-code");
        driver.settle(() -> driver.dialog() == null);
        assertEquals("交易失败", driver.text(R.id.tv_cash));
        driver.tap(R.id.tv_left);
        assertTrue(driver.front() instanceof MainActivity);
    }
}
