package com.zalnolix.im.zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.apkfuns.logutils.LogUtils;
import com.google.zxing.Result;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.contants.ImConstant;
import com.zalnolix.im.zxing.camera.CameraManager;
import com.zalnolix.im.zxing.presenter.CapturePresenter;
import com.zalnolix.im.zxing.view.CaptureView;
import com.zalnolix.im.zxing.view.ViewfinderView;

/**
 * 扫一扫：识别出的二维码交给 CapturePresenter 处理（加好友、进群、加入单位群）
 */
public class CaptureActivity extends BaseActivity implements CaptureView {

    private ViewfinderView viewfinderView;
    private CapturePresenter capturePresenter;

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
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewfinderView.drawViewfinder();
    }

    /**
     * 识别成功：本应用的二维码去掉识别标识后是JSON
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        if (barcode != null) {
            viewfinderView.drawResultBitmap(barcode);
        }
        String text = rawResult.getText();
        LogUtils.d("扫描结果" + text);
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
