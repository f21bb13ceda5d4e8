/*
 * Scans QR codes by polling preview frames on the activity's handler while it is resumed, decoding
 * each with ZXing's QRCodeReader and handing the first decoded text to CapturePresenter.
 * CameraManager.init must run in onCreate before the first poll, since the poll reads
 * CameraManager.get(). Polling is cancelled in onPause and stops on its own after a hit. The
 * presenter is attached in onCreate and detached in onDestroy.
 */
package com.zalnolix.im.zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.apkfuns.logutils.LogUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.contants.ImConstant;
import com.zalnolix.im.zxing.camera.CameraManager;
import com.zalnolix.im.zxing.presenter.CapturePresenter;
import com.zalnolix.im.zxing.view.CaptureView;
import com.zalnolix.im.zxing.view.ViewfinderResultPointCallback;
import com.zalnolix.im.zxing.view.ViewfinderView;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：识别出的二维码交给 CapturePresenter 处理（加好友、进群、加入单位群）
 */
public class CaptureActivity extends BaseActivity implements CaptureView {

    private ViewfinderView viewfinderView;
    private CapturePresenter capturePresenter;
    /**
     * Decode hints reused for every frame; the point callback lets the reader report the points it
     * finds to viewfinderView while decoding.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        findViewId();
        setTitle("扫一扫");
        setHintText("发现");
        CameraManager.init(getApplication());
        viewfinderView = findId(R.id.viewfinder_view);
        capturePresenter = new CapturePresenter();
        capturePresenter.attach(this);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(viewfinderView));
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewfinderView.drawViewfinder();
        getHandler().post(decodeTask);
    }

    @Override
    protected void onPause() {
        // Removing the task stops polling while paused; onResume posts it again, which also
        // restarts scanning after a successful decode.
        getHandler().removeCallbacks(decodeTask);
        super.onPause();
    }

    /**
     * 每 200ms 取一帧预览识别，识别出后停止
     */
    private final Runnable decodeTask = new Runnable() {
        @Override
        public void run() {
            Bitmap frame = CameraManager.get().takePreviewFrame();
            if (frame != null) {
                int width = frame.getWidth();
                int height = frame.getHeight();
                // One ARGB int per pixel, row-major with stride width: a 640x480 frame gives
                // 307200 ints.
                int[] pixels = new int[width * height];
                frame.getPixels(pixels, 0, width, 0, 0, width, height);
                try {
                    Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
                    handleDecode(result, frame);
                    // Returning without reposting ends the polling after a hit.
                    return;
                } catch (ReaderException e) {
                    LogUtils.d("未识别到二维码");
                }
            }
            // Reached when no frame is available or nothing was decoded; tries again in 200 ms.
            getHandler().postDelayed(this, 200);
        }
    };

    /**
     * 识别成功：本应用的二维码去掉识别标识后是JSON
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        if (barcode != null) {
            viewfinderView.drawResultBitmap(barcode);
        }
        String text = rawResult.getText();
        LogUtils.d("扫描结果" + text);
        // Only text starting with ImConstant.CUSTOM_QRCODE_PREFIX is trimmed: with prefix P,
        // "P{...}" becomes "{...}"; any other text, null included, goes to the presenter
        // unchanged.
        if (text != null && text.startsWith(ImConstant.CUSTOM_QRCODE_PREFIX)) {
            text = text.substring(ImConstant.CUSTOM_QRCODE_PREFIX.length());
        }
        capturePresenter.handleScanResult(this, text);
    }

    @Override
    protected void onDestroy() {
        capturePresenter.dettach();
        super.onDestroy();
    }
}
