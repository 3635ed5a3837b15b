/*
 * Tests trade records: the two latest trades on home, the caching layers of the home-data
 * protocol, the paged records list with pull-to-refresh, date checks and filtering, a trade's
 * detail, Chinese labels, and a request signed with the wrong key. Expected order numbers come
 * from the gateway's own list for the merchant, and its first entry is the first trade shown.
 */
package com.melnoro.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.melnoro.qrcode.base.MyApplication;
import com.melnoro.qrcode.bean.TradeRecodesBean;
import com.melnoro.qrcode.config.Api;
import com.melnoro.qrcode.protocol.HomeProtocol;
import com.melnoro.qrcode.utils.FileUtils;
import com.melnoro.qrcode.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @Test
    public void homeShowsTheTwoLatestTradesAndFindMoreOpensRecords() throws Exception {
        AppDriver driver = SignInTest.signedIn();
        List<String> latest = AppDriver.gateway().orderNos("M100001");
        // Entries 0 and 1 of the gateway's list fill the first and second home slots.
        assertEquals(latest.get(0), driver.text(R.id.tv_firstNum));
        assertEquals(latest.get(1), driver.text(R.id.tv_secondNum));
        // Amounts have two decimals followed by the currency code, and times are yyyy-MM-dd
        // HH:mm:ss.
        assertTrue(driver.text(R.id.tv_firstMoney).matches("\\d+\\.\\d\\dUSD"));
        assertTrue(driver.text(R.id.tv_firstTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        driver.tap(R.id.tv_findmore);
        assertEquals(driver.app.getString(R.string.records), driver.text(R.id.tv_center));
    }

    @Test
    public void homeOfAMerchantWithOneTradeShowsIt() throws Exception {
        // A merchant whose only trade fills the first slot, leaving the second empty.
        AppDriver driver = new AppDriver().launch().signIn("M100002", "cashier", "pass1234");
        driver.settle(() -> driver.text(R.id.tv_firstNum).length() > 0);
        assertEquals(AppDriver.gateway().orderNos("M100002").get(0), driver.text(R.id.tv_firstNum));
        assertEquals("", driver.text(R.id.tv_secondNum));
    }

    @Test
    public void homeProtocolServesMemoryThenAFreshFileThenTheGateway() throws Exception {
        SignInTest.signedIn();
        HomeProtocol protocol = new HomeProtocol();
        MyApplication app = (MyApplication) MyApplication.context;
        String first = protocol.loadData(Api.Homepage).getOrderCount();
        // With the token invalidated, any load that reaches the gateway cannot return the first
        // result, so matching values prove they came from a cache.
        PrefUtils.putString(app, "token", "no-longer-valid");
        assertEquals("memory", first, protocol.loadData(Api.Homepage).getOrderCount());
        app.getMemProtocolCacheMap().clear();
        assertEquals("file", first, protocol.loadData(Api.Homepage).getOrderCount());

        app.getMemProtocolCacheMap().clear();
        // The cache file holds its write time on the first line and the JSON on the second.
        // Rewriting the time to six minutes ago makes the entry stale, so the load goes to the
        // gateway with the bad token and gets a response code other than 0000.
        File cache = new File(FileUtils.getDir("json"), Api.Homepage);
        String json = Files.readAllLines(cache.toPath(), StandardCharsets.UTF_8).get(1);
        long sixMinutesAgo = System.currentTimeMillis() - 6 * 60 * 1000;
        Files.write(cache.toPath(), (sixMinutesAgo + "\n" + json).getBytes(StandardCharsets.UTF_8));
        TradeRecodesBean fromGateway = protocol.loadData(Api.Homepage);
        assertNotEquals("a stale file goes to the gateway", "0000", fromGateway.getRespCode());
    }

    @Test
    public void recordsPageDownAndUpWithTheHeaderTotal() throws Exception {
        AppDriver driver = SignInTest.signedIn().tap(R.id.ll_recodes);
        int count = AppDriver.gateway().orderNos("M100001").size();
        // Pages hold 10 rows, and each pull up appends the next page. With 23 trades, the list
        // goes 10, 20, 23, and one more pull returns an empty page.
        assertEquals(10, driver.rows());
        assertTrue(driver.text(R.id.tv_accumulativeCash).matches("\\d+\\.\\d\\dUSD"));

        driver.pull(false);
        assertEquals("the next page is appended", Math.min(count, 20), driver.rows());
        while (driver.rows() < count) {
            driver.pull(false);
        }
        driver.pull(false);
        assertEquals("an empty page adds nothing", count, driver.rows());

        // Dragging back before release triggers no refresh; a real pull down reloads only the
        // first page.
        driver.pullDownAndDragBack();
        assertEquals("a pull dragged back keeps the rows", count, driver.rows());
        driver.pull(true);
        assertEquals("pulling down reloads page 1", 10, driver.rows());
    }

    @Test
    public void aBadSignatureLoadsNoRows() throws Exception {
        AppDriver driver = SignInTest.signedIn();
        // A fresh random RSA key replaces the stored private key, so requests are signed with a
        // key that differs from the one stored at sign-in.
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        PrefUtils.putString(driver.app, "privateKey", android.util.Base64.encodeToString(
                generator.generateKeyPair().getPrivate().getEncoded(), android.util.Base64.NO_WRAP));
        driver.tap(R.id.ll_recodes);
        assertEquals(0, driver.rows());
        assertEquals("", driver.text(R.id.tv_accumulativeCash));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseShowsStatesAndCurrencyNames() throws Exception {
        AppDriver driver = SignInTest.signedIn().tap(R.id.ll_recodes);
        driver.tap(R.id.tv_date).pickDate(2026, 11, 8);
        driver.tap(R.id.tv_end_time).pickDate(2026, 11, 10);
        driver.tap(R.id.tv_search).tapRow(0);
        assertEquals("15.00美元", driver.text(R.id.tv_cash));
        assertEquals("交易失败", driver.text(R.id.tv_tradeStatus));
    }

    @Test
    public void datesAreCheckedAndSearchFiltersByThem() throws Exception {
        AppDriver driver = SignInTest.signedIn().tap(R.id.ll_recodes);
        // End date first, then a later start: the start is refused with a toast and keeps its
        // placeholder. A start of Nov 5 with an earlier end: the end is refused and keeps Nov 10.
        // Searching Nov 5 to 10 then gives two trades totalling 27.50.
        driver.tap(R.id.tv_end_time).pickDate(2026, 11, 10);
        driver.tap(R.id.tv_date).pickDate(2026, 11, 12);
        assertEquals("The start time can not be later than the end time", driver.toast());
        assertEquals("Start Time", driver.text(R.id.tv_date));
        driver.tap(R.id.tv_date).pickDate(2026, 11, 5);
        driver.tap(R.id.tv_end_time).pickDate(2026, 11, 1);
        assertEquals("The end time can not be earlier than the start time", driver.toast());
        assertEquals("2026-11-10", driver.text(R.id.tv_end_time));

        driver.tap(R.id.tv_search);
        assertEquals("the trades of Nov 6 and Nov 9", 2, driver.rows());
        assertEquals("27.50USD", driver.text(R.id.tv_accumulativeCash));
    }

    @Test
    public void aRowOpensItsDetailAndBackReturnsToRecords() throws Exception {
        AppDriver driver = SignInTest.signedIn().tap(R.id.ll_recodes);
        String orderNo = AppDriver.gateway().orderNos("M100001").get(0);
        driver.tapRow(0);
        assertEquals(driver.app.getString(R.string.trade_detail), driver.text(R.id.tv_center));
        assertEquals(orderNo, driver.text(R.id.tv_orderNum));
        assertTrue(driver.text(R.id.tv_cash).matches("\\d+\\.\\d\\dUSD"));

        // Back from the detail returns to the records list with its first page still loaded.
        driver.tap(R.id.tv_left);
        assertEquals(driver.app.getString(R.string.records), driver.text(R.id.tv_center));
        assertEquals(10, driver.rows());
    }
}
