/*
 * Drives the app from system properties alone and asserts nothing: its output is what it prints.
 * An optional APK is offered before launch, and sign-in runs only if a login view is showing. Each
 * step then becomes one AppDriver call followed by show, and view names are resolved by id against
 * whichever activity is in front at that moment.
 */
package com.melnoro.qrcode;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * The start command (start.sh): launches the app against the gateway stand-in, signs in with the
 * merchant, user and password given, then carries out the steps given, printing each screen.
 * Steps, separated by ';': tap:ID, type:ID=TEXT, row:N, dialog:ID, date:YYYY-MM-DD, scan:TEXT,
 * payqr (the payer fetches the QR code on screen), back, restart, launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // An absent or empty apk property offers nothing; apkVersion defaults to 2.
        if (System.getProperty("apk", "").length() > 0) {
            AppDriver.gateway().offer(new File(System.getProperty("apk")), Integer.parseInt(System.getProperty("apkVersion", "2")));
        }
        AppDriver driver = new AppDriver().launch();
        System.out.println(driver.screen());
        if (driver.front().findViewById(R.id.login) != null) {
            driver.signIn(System.getProperty("merchant", ""), System.getProperty("user", ""),
                    System.getProperty("password", ""));
            show(driver);
        }
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            // For type:amount=1=2 the command is type and arg is amount=1=2, and the type case
            // takes amount as the view name and 1=2 as the text, cutting only at the first =. A
            // step without a colon gets an empty arg.
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            switch (step.contains(":") ? step.substring(0, step.indexOf(':')) : step) {
                case "tap": driver.tap(id(driver, arg)); break;
                case "type": driver.type(id(driver, arg.split("=")[0]), arg.substring(arg.indexOf('=') + 1)); break;
                case "row": driver.tapRow(Integer.parseInt(arg)); break;
                case "dialog": driver.tapInDialog(id(driver, arg)); break;
                case "date":
                    String[] ymd = arg.split("-");
                    // Year, month and day come in that order; a missing or non-numeric part throws
                    // and ends the run.
                    driver.pickDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
                    break;
                case "scan": driver.scan(arg); break;
                case "payqr":
                    try (InputStream in = new URL(driver.qrOnScreen()).openStream()) {
                        System.out.println("payer's phone: " + new String(in.readAllBytes(), "UTF-8"));
                    }
                    break;
                case "back": driver.front().onBackPressed(); driver.settle(() -> true); break;
                case "restart": driver.restart(); break;
                case "launch": driver.launch(); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            show(driver);
        }
    }

    /**
     * getIdentifier gives 0 for a name that is not defined as an id, and that 0 is passed on to
     * the driver unchanged.
     */
    private static int id(AppDriver driver, String name) {
        Activity front = driver.front();
        return front.getResources().getIdentifier(name, "id", front.getPackageName());
    }

    /** Lets the screen finish loading, then prints it with the latest toast. */
    private static void show(AppDriver driver) {
        // Settles repeatedly for 1500 ms of wall-clock time rather than once, so work that arrives
        // late still shows in the printed screen.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            driver.settle(() -> true);
        }
        System.out.println(driver.screen() + "  (toast: " + driver.toast() + ")\n");
    }
}
