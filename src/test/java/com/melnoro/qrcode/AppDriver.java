/*
 * Lets a test drive the app's activities, services, network calls and permission prompts from one
 * thread, as taps and typing. A single gateway server lives in a static field, listening on the
 * port of the app's server host, until stopGateway drops it. Each driver keeps its own back stack
 * of activity controllers. settle idles the main looper and calls follow, which starts newly
 * requested activities and services, answers new permission requests and tears down finishing
 * activities. Tap, tapRow, pull, pickDate, scan, launch and signIn all end in settle, while view,
 * text and screen read from the front of the stack.
 */
package com.melnoro.qrcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melnoro.qrcode.base.MyApplication;
import com.melnoro.qrcode.config.Api;
import com.zhy.http.okhttp.OkHttpUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import gateway.Gateway;

/**
 * Runs the app under Robolectric as a phone would: the gateway stand-in on loopback, a connected
 * network, the running task, started activities and services brought up, finished ones destroyed,
 * permission requests answered.
 */
public class AppDriver {
    /**
     * Shared by every driver in the JVM; gateway() creates it lazily, and stopGateway sets it back
     * to null so the next call builds a fresh one.
     */
    private static Gateway gateway;
    /**
     * Its shadow supplies the queues of started activities and started services that follow
     * drains.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started intents that name no component, or a class that is not an Activity or cannot be
     * loaded, are collected here instead of being started.
     */
    public final List<Intent> otherIntents = new ArrayList<>();
    /**
     * The driver's back stack, with the front activity last; follow pushes started activities and
     * removes finishing ones, and restart empties it.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** How the user answers a permission request: Allow, or else Deny. */
    public boolean allowPermissions = true;
    /**
     * Compared by identity with the front activity's latest request, so a request already answered
     * on an earlier settle pass is not answered again.
     */
    private ShadowActivity.PermissionsRequest answered;

    /**
     * Synchronized so concurrent callers get the same instance; the constructor calls it, which is
     * how a gateway stopped by stopGateway comes back.
     */
    public static synchronized Gateway gateway() throws Exception {
        if (gateway == null) {
            int port = URI.create(Api.SERVER_HOST).getPort();
            gateway = new Gateway(port, new File("stubs/gateway/gateway.json"), null, 0);
        }
        return gateway;
    }

    /** Takes the gateway down; the next driver brings it up again. */
    public static synchronized void stopGateway() {
        // Needs a running gateway; when none is running, the field is null and this line throws
        // NullPointerException.
        gateway.stop();
        gateway = null;
    }

    /**
     * Prepares the environment before any activity exists: the gateway, an active connected Wi-Fi
     * network reported by getActiveNetworkInfo, and a lifecycle hook on the application.
     */
    public AppDriver() throws Exception {
        gateway();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                // Before each activity is created, the task list is replaced by a single task
                // whose top activity is that activity, so ActivityManager queries see the newest
                // screen on top.
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.topActivity = new ComponentName(activity, activity.getClass());
                ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
                shadowOf(am).setTasks(Collections.singletonList(task));
            }

            // The remaining callbacks are required by the interface, and the driver needs no
            // action in them.
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    /** Starts the manifest's launcher activity, as tapping the app's icon does. */
    public AppDriver launch() {
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity; NEW_TASK is
        // added because the start comes from the application context rather than from an activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The started intent waits in the shadow queue until follow, called from settle, builds
        // the activity.
        return settle(() -> true);
    }

    /** A new process: activities and memory gone, files and preferences kept. */
    public AppDriver restart() {
        // Tears the activities down from the top, each one paused, stopped and destroyed before
        // the one beneath it; the user info and the in-memory protocol cache are then cleared.
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        ((MyApplication) app).setUserInfo(null);
        ((MyApplication) app).getMemProtocolCacheMap().clear();
        // Relaunching with the in-memory state gone means the first screen depends only on what
        // preferences and files hold.
        return launch();
    }

    public Activity front() {
        // Null before anything starts or after everything finishes; view, tapRow, pull and scan
        // dereference it, so they need a started activity.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and what it starts until the condition holds, for at most ten seconds. */
    public AppDriver settle(BooleanSupplier condition) {
        // Each pass advances the looper by 20 ms and counts consecutive quiet passes, returning at
        // the ninth. For example, if a network reply is handled on pass 5, the count resets there,
        // so the earliest return is pass 14.
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        int quiet = 0;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // OkHttp runs calls on its dispatcher's own threads, outside the looper, so an
            // unfinished call counts as busy even when the looper is idle.
            boolean busy = follow() || OkHttpUtils.getClient().dispatcher().runningCallsCount() > 0;
            // A false condition resets the count just as activity does, so the condition must stay
            // true through nine quiet passes, not just once.
            quiet = busy || !condition.getAsBoolean() ? 0 : quiet + 1;
            if (quiet > 8) {
                return this;
            }
            try {
                // The short real-time sleep lets OkHttp's background threads finish and post their
                // results to the looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The visible texts go into the message so the failure shows which screen was stuck.
        throw new AssertionError("timed out; screen: " + screen());
    }

    /**
     * Drains the started-activity and started-service queues, answers a new permission request and
     * removes finishing activities; it returns whether any of these happened, which is how settle
     * tells a moving app from a quiet one.
     */
    @SuppressWarnings("unchecked")
    private boolean follow() {
        boolean moved = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            moved = true;
            try {
                Class<?> cls = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
                if (cls == null || !Activity.class.isAssignableFrom(cls)) {
                    otherIntents.add(intent);
                    continue;
                }
                // The old front is paused and stopped but kept on the stack, so when the new
                // activity finishes the old one can be restarted and resumed.
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).pause().stop();
                }
                // setup() runs create, start, postCreate, resume and visible, so the activity is
                // on screen before the next queued intent is taken.
                stack.add(Robolectric.buildActivity((Class<Activity>) cls, intent).setup());
            } catch (ClassNotFoundException e) {
                otherIntents.add(intent);
            }
        }
        // Each service is created and given one start command with flags 0 and start id 1;
        // services are not tracked afterwards, so nothing here destroys them. An unknown service
        // class fails at once.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            moved = true;
            try {
                Robolectric.buildService((Class<Service>) Class.forName(intent.getComponent().getClassName()), intent)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowActivity.PermissionsRequest request = front() == null ? null : shadowOf(front()).getLastRequestedPermission();
        if (request != null && request != answered) {
            moved = true;
            answered = request;
            // Allowing also grants the permissions in the shadow application, so later permission
            // checks report them as held.
            if (allowPermissions) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            // One result per requested permission, all granted or all denied according to
            // allowPermissions; there is no choice per permission.
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // Delivered as the system delivers it, so the activity takes further requests.
            shadowOf(front()).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                    Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                            request.requestedPermissions).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }
        // Walks from the top down, so removing index i does not shift the indexes still to be
        // visited. For example, with [Login, Main] and Main finishing, Main is paused and stopped,
        // Login is restarted and resumed, and then Main is destroyed; an activity finishing below
        // the top is only destroyed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                moved = true;
                boolean wasTop = i == stack.size() - 1;
                ActivityController<? extends Activity> gone = stack.remove(i);
                if (wasTop) {
                    gone.pause().stop();
                    if (!stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
                gone.destroy();
            }
        }
        return moved;
    }

    /**
     * Searches only the front activity's views, so views inside a dialog are not found; a missing
     * view fails with the screen dump in the message instead of returning null.
     */
    public View view(int id) {
        View view = front().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + id + " on " + screen());
        }
        return view;
    }

    /**
     * Works for any TextView, EditText included; other views throw ClassCastException.
     */
    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events and no settle afterwards; anything this posts to
     * the looper runs during the next settle.
     */
    public AppDriver type(int id, String text) {
        ((TextView) view(id)).setText(text);
        return this;
    }

    /**
     * performClick runs the listener synchronously; settle then processes what it started, such as
     * activities, dialogs or network calls.
     */
    public AppDriver tap(int id) {
        view(id).performClick();
        return settle(() -> true);
    }

    /** Taps row n (0 = first trade) of the list on screen, below its two header rows. */
    public AppDriver tapRow(int n) {
        // Uses the first shown ListView found depth-first in the front window. The position is
        // offset by the header count, so with two headers, n = 0 clicks adapter position 2.
        // getView builds a fresh row view for the click, and the position is also passed as the
        // item id.
        ListView list = (ListView) findShown(front().getWindow().getDecorView(), ListView.class);
        int position = n + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return settle(() -> true);
    }

    /** Pulls the list on screen down (from its start) or up, and lets go, with the library's events. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public AppDriver pull(boolean down) throws Exception {
        // The app's refresh listener, read by reflection, is called directly instead of simulating
        // touch scrolling; only a pull down is preceded by the RELEASE_TO_REFRESH and REFRESHING
        // pull events.
        PullToRefreshBase list = (PullToRefreshBase) findShown(front().getWindow().getDecorView(), PullToRefreshBase.class);
        if (down) {
            pullEvents(list, PullToRefreshBase.State.RELEASE_TO_REFRESH, PullToRefreshBase.State.REFRESHING);
        }
        ((PullToRefreshBase.OnRefreshListener) listener(list, "mOnRefreshListener")).onRefresh(list);
        return settle(() -> true);
    }

    /** Pulls the list on screen down past the release point, drags it back and lets go. */
    public AppDriver pullDownAndDragBack() throws Exception {
        // Only pull events are sent here; no refresh listener is called.
        pullEvents((PullToRefreshBase<?>) findShown(front().getWindow().getDecorView(), PullToRefreshBase.class),
                PullToRefreshBase.State.RELEASE_TO_REFRESH, PullToRefreshBase.State.PULL_TO_REFRESH, PullToRefreshBase.State.RESET);
        return settle(() -> true);
    }

    /**
     * Sends each state in order to the list's pull-event listener, with PULL_FROM_START as the
     * mode; if no such listener is set, the reflected value is null and the call throws
     * NullPointerException.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void pullEvents(PullToRefreshBase list, PullToRefreshBase.State... states) throws Exception {
        for (PullToRefreshBase.State state : states) {
            ((PullToRefreshBase.OnPullEventListener) listener(list, "mOnPullEventListener")).onPullEvent(list,
                    state, PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * getDeclaredField looks only at PullToRefreshBase itself, so the name must match the
     * library's private field exactly or NoSuchFieldException is thrown.
     */
    private static Object listener(Object list, String name) throws Exception {
        Field field = PullToRefreshBase.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(list);
    }

    /** The rows of the list on screen, below its header rows. */
    public int rows() {
        ListView list = (ListView) findShown(front().getWindow().getDecorView(), ListView.class);
        // A ListView with headers or footers wraps its adapter and counts them in, so they are
        // subtracted: 12 entries with 2 headers and no footers gives 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The dialog showing over the front activity, if any. */
    public Dialog dialog() {
        // ShadowDialog keeps only the latest dialog, so an older dialog still showing beneath it
        // is not seen. The context is unwrapped through ContextWrapper layers until an Activity is
        // reached, and a dialog belonging to an activity other than the front one yields null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == front() ? dialog : null;
    }

    /**
     * Needs a showing dialog on the front activity; with none, dialog() returns null and this
     * throws NullPointerException.
     */
    public AppDriver tapInDialog(int id) {
        dialog().findViewById(id).performClick();
        return settle(() -> true);
    }

    /** Picks a day in the date dialog on screen and confirms it. */
    public AppDriver pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // month is 1-based here and DatePicker's is 0-based, so pickDate(2026, 11, 8) sets
        // November 8.
        picker.updateDate(year, month - 1, day);
        // The positive button is what hands the chosen date to the dialog's date-set listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return settle(() -> true);
    }

    /** Shows the camera a preview frame holding a QR code of the given text. */
    public AppDriver scan(String content) throws Exception {
        // surfaceCreated is fired on each registered callback so the activity's surface setup
        // runs. The camera is then read from a field named camera declared on the front activity's
        // own class, because getDeclaredField does not search superclasses.
        SurfaceView surface = (SurfaceView) findShown(front().getWindow().getDecorView(), SurfaceView.class);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Field field = front().getClass().getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(front());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The writer scales the code, quiet zone included, to exactly the preview size, so
        // matrix.get(x, y) has a value for every frame pixel.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 size: width*height luma bytes followed by half as many chroma bytes, so a 640x480
        // preview gives 307200 + 153600 = 460800 bytes. Only the luma plane is filled, with 0 for
        // dark modules and 255 for light.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // Hands the frame to the preview callback the activity registered, as if the camera had
        // captured it.
        shadowOf(camera).invokePreviewCallback(frame);
        return settle(() -> true);
    }

    /** What the QR code on screen says, read as a payer's phone reads it. */
    public String qrOnScreen() throws Exception {
        // The image's drawable must be a BitmapDrawable. PURE_BARCODE tells the reader the image
        // holds just an unrotated code on a plain background, which a generated bitmap does.
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) view(R.id.iv_rqcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                        bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE))
                .getText();
    }

    public String toast() {
        // Returns the latest toast shown in the test, so if an action showed no new toast, an
        // earlier one is still returned.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a person sees: the front activity, then a dialog on top of it. */
    public String screen() {
        // Builds failure messages: a bracketed class-name line for the front activity, then one
        // indented line per visible non-empty text, then the same for a dialog.
        StringBuilder sb = new StringBuilder();
        if (front() != null) {
            sb.append('[').append(front().getClass().getSimpleName()).append("]\n");
            texts(front().getWindow().getDecorView(), sb);
        }
        if (dialog() != null) {
            sb.append("[dialog]\n");
            texts(dialog().getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    /**
     * Depth-first in child order; isShown also checks the ancestors, so returning at a hidden view
     * skips nothing that would have been shown.
     */
    private static void texts(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                sb.append("  ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /**
     * Depth-first, parent before children; a match that is hidden is passed over but its children
     * are still searched, and null is returned when nothing matches.
     */
    private static View findShown(View view, Class<?> type) {
        if (type.isInstance(view) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs in through the login screen. */
    public AppDriver signIn(String merNo, String user, String password) {
        // Types all three fields and clicks without settling in between. The wait then requires a
        // front activity that is not finishing and no dialog on it, such as a progress dialog.
        // This holds after a successful sign-in opens the next screen and after a failure leaves
        // login showing.
        type(R.id.et_merchantname, merNo).type(R.id.et_username, user).type(R.id.et_password, password);
        view(R.id.login).performClick();
        return settle(() -> front() != null && !(front().isFinishing()) && dialog() == null);
    }
}
