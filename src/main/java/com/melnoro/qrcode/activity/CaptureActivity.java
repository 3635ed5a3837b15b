/*
 * Turns camera preview frames into a scanned code and hands that code on as a payment order. The
 * camera opens only when the activity is resumed and its preview surface exists. onResume and
 * surfaceCreated both call startCamera, which does nothing while a camera is held, and onPause
 * releases it. Each frame goes through the shared reader. The first frame that decodes sets
 * decoded, beeps or vibrates as Config allows, and passes the text to PaySuccessActivity with the
 * cash and payMode extras of the launching intent; then this screen finishes. Later frames are
 * ignored, so one instance gives at most one result.
 */
package com.melnoro.qrcode.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melnoro.qrcode.R;
import com.melnoro.qrcode.base.BaseActivity;
import com.melnoro.qrcode.config.Config;
import com.melnoro.qrcode.utils.LogUtil;
import com.melnoro.qrcode.utils.ToastUtil;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * 扫描付款人的付款码: 用相机预览帧解码, 解出后带着金额、支付方式和付款码打开PaySuccessActivity
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume checks it because
     * setPreviewDisplay needs a surface that already exists.
     */
    private boolean hasSurface;
    /**
     * Null whenever no camera is held; startCamera and stopCamera keep it that way, so each open
     * is matched by one release.
     */
    private Camera camera;
    /**
     * One reader serves every frame: its hints are set once in initView, and its state is reset
     * after each frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Never cleared, because more frames can still arrive between the first result and finish().
     */
    private boolean decoded;

    @Override
    protected int setView() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initView() {
        SurfaceView surfaceView = findViewById(R.id.sv_preview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // The hints must be in place before the first frame, which cannot arrive until both the
        // surface and the camera exist.
        reader.setHints(decodeHints());
    }

    @Override
    protected void setData() {
    }

    /**
     * 按Config的开关选择要识别的码; 一个都没打开时识别所有格式
     */
    private Map<DecodeHintType, Object> decodeHints() {
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if (Config.KEY_DECODE_1D) {
            formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8, BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.CODE_128, BarcodeFormat.ITF));
        }
        if (Config.KEY_DECODE_QR) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if (Config.KEY_DECODE_DATA_MATRIX) {
            formats.add(BarcodeFormat.DATA_MATRIX);
        }
        // Example: with only KEY_DECODE_QR on, POSSIBLE_FORMATS is {QR_CODE}; with all three
        // switches off the map stays empty and MultiFormatReader uses its own default set of
        // readers.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (!formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        return hints;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSurface) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            startCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous picture focus is used when allowed and supported, otherwise plain auto
            // focus; if neither is available, the device's default mode stays.
            if (Config.AUTO_FOCUS && focusModes != null) {
                if (!Config.KEY_DISABLE_CONTINUOUS_FOCUS
                        && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            List<String> flashModes = parameters.getSupportedFlashModes();
            // Torch is set only when the device lists it, because an unsupported flash mode makes
            // setParameters throw.
            if (Config.KEY_FRONT_LIGHT && flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(parameters);
            // Rotates only what is drawn, for portrait; the bytes passed to onPreviewFrame keep
            // the sensor's landscape order.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            // Frames are delivered on the thread that opened the camera, here the main thread of a
            // lifecycle callback, so onPreviewFrame can start activities directly.
            camera.setPreviewCallback(this);
            camera.startPreview();
            // FOCUS_MODE_AUTO focuses only when asked, so one autoFocus is started after the
            // preview is running; continuous mode needs no call.
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode())) {
                camera.autoFocus(null);
            }
        } catch (IOException | RuntimeException e) {
            // Any failure, including one on a partly set-up camera, releases what was opened, so a
            // later resume can try again.
            LogUtil.e("CaptureActivity", "camera: " + e);
            stopCamera();
            ToastUtil.showToast("Camera Error");
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame reaches this activity from a
            // camera being released; setting the field to null lets startCamera open again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoded || data == null) {
            return;
        }
        // The preview size is read for every frame, and the whole frame is used as the crop, with
        // no mirroring.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The default NV21 preview format begins with a width×height luminance plane, and that
        // plane is all this source reads; for a 640×480 preview that is the first 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decodeWithState reuses the readers chosen from the hints set in initView instead of
            // rebuilding them on each call.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Set before anything else, so frames that arrive while PaySuccessActivity starts
            // return at once.
            decoded = true;
            beepAndVibrate();
            toPay(result.getText());
        } catch (ReaderException e) {
            // 这一帧里没有可识别的码, 等下一帧
        } finally {
            // Runs after success and failure alike, so no state from this frame carries into the
            // next.
            reader.reset();
        }
    }

    private void beepAndVibrate() {
        if (Config.KEY_PLAY_BEEP) {
            // Plays a 150 ms tone at volume 100 on the music stream; the vibration lasts 200 ms
            // and is skipped when there is no vibrator service.
            new ToneGenerator(AudioManager.STREAM_MUSIC, 100).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (Config.KEY_VIBRATE) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        }
    }

    /**
     * 带着金额、支付方式和付款码去下单
     */
    private void toPay(String rqcode) {
        Bundle order = new Bundle();
        // Extras missing from the launching intent are stored as null; the decoded text goes under
        // rqcode, and all three values travel as one nested Bundle extra named order.
        order.putString("cash", getIntent().getStringExtra("cash"));
        order.putString("payMode", getIntent().getStringExtra("payMode"));
        order.putString("rqcode", rqcode);
        Intent intent = new Intent(this, PaySuccessActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
        // Finishing removes the scanner from the back stack, so leaving the result screen does not
        // reopen the camera.
        finish();
    }
}
