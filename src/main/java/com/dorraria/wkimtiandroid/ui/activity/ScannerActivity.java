/*
 * Scans QR codes from the back camera. onResume gets the camera permission and opens the camera,
 * and the preview starts once both the camera and the SurfaceView surface exist. Each preview
 * frame is cropped to the ViewFinderView's framing rect and decoded with ZXing. A link of the
 * join-link form is returned as the RESULT_OK extra and the activity finishes; any other text
 * opens InvalidQRCodeActivity. onPause releases the camera, so each resume reopens it and scanning
 * starts again.
 */
package com.dorraria.wkimtiandroid.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorraria.wkimtiandroid.R;
import com.dorraria.wkimtiandroid.barcodescanner.base.ViewFinderView;
import com.dorraria.wkimtiandroid.macros.UIBaseMarcs;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * 扫码加入会议：相机预览之上是取景框，识别取景框内的二维码。
 * 会议链接 http(s)://站点/类型/会议号 作为 join_link 返回给 MainActivity（requestCode 49374），
 * 其他内容打开 InvalidQRCodeActivity，返回后继续扫描。
 */
public class ScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "ScannerActivity";
    private static final int PERMISSION_REQ_ID_CAMERA = 23;
    // 会议链接：http(s)://站点/类型/会议号
    private static final Pattern JOIN_LINK_PATTERN = Pattern.compile("^https?://[^/\\s]+/[^/\\s]+/[^/\\s]+");

    private SurfaceView msvPreview = null;
    private ViewFinderView mViewFinderView = null;
    private Camera mCamera = null;
    // 预览帧的尺寸, 打开相机时读取一次
    private Camera.Size mPreviewSize = null;
    /**
     * Tells whether the preview surface exists; together with mCamera it decides which of
     * surfaceCreated and _openCamera starts the preview, since either may come first.
     */
    private boolean mbSurfaceCreated = false;
    private final QRCodeReader mQRCodeReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        msvPreview = findViewById(R.id.scanner_sv_preview);
        mViewFinderView = findViewById(R.id.scanner_view_finder);
        msvPreview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below API 23 the permission is granted at install time, so only newer systems need the
        // runtime check; the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            _openCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQ_ID_CAMERA);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        _releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                _openCamera();
            } else {
                // A denial, or an empty result when the request is interrupted, closes the
                // scanner.
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mbSurfaceCreated = true;
        if (mCamera != null) {
            _startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mbSurfaceCreated = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are delivered on the thread that opened the camera, here the main thread, so
        // finishing or starting an activity is allowed here; mPreviewSize is set before this
        // callback is registered.
        String text = _decode(data, mPreviewSize.width, mPreviewSize.height);
        if (text == null) {
            return;
        }
        // 得到结果后不再处理后续帧，回到本页（onResume）时重新开始扫描
        camera.setPreviewCallback(null);
        Log.i(TAG, "decoded: " + text);
        if (JOIN_LINK_PATTERN.matcher(text).find()) {
            Intent intent = new Intent();
            intent.putExtra(UIBaseMarcs.TB_JOIN_LINK, text);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            startActivity(new Intent(this, InvalidQRCodeActivity.class));
        }
    }

    private void _openCamera() {
        // Returning early keeps a repeated call, e.g. from both onRequestPermissionsResult and
        // onResume, from opening a second camera.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera is unavailable; both cases end in finish().
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
        }
        if (mCamera == null) {
            finish();
            return;
        }
        // 竖屏时相机帧为横向，旋转 90 度显示
        mCamera.setDisplayOrientation(_isPortrait() ? 90 : 0);
        // _decode uses this as the frame size; it stays valid because the camera parameters are
        // not changed afterwards.
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        mCamera.setPreviewCallback(this);
        if (mbSurfaceCreated) {
            _startPreview();
        }
    }

    private void _startPreview() {
        try {
            mCamera.setPreviewDisplay(msvPreview.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "start preview failed", e);
        }
    }

    private void _releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private boolean _isPortrait() {
        return getResources().getDisplayMetrics().heightPixels > getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 识别预览帧（NV21，亮度在前 width*height 字节）中取景框对应区域的二维码，识别不出返回 null
     */
    private String _decode(byte[] data, int width, int height) {
        int left = 0, top = 0, cropWidth = width, cropHeight = height;
        Rect frame = mViewFinderView.getFramingRect();
        int viewWidth = mViewFinderView.getWidth();
        int viewHeight = mViewFinderView.getHeight();
        if (frame != null && viewWidth > 0 && viewHeight > 0) {
            Rect rect = new Rect(frame);
            // View and frame orientations differ when the preview is rotated for display; e.g.
            // view 1080x1920 with frame rect (202, 622, 877, 1297) and preview 1920x1080 gives
            // rect (622, 203, 1297, 878) and a swapped view size of 1920x1080.
            if ((viewWidth < viewHeight) != (width < height)) {
                // 帧顺时针旋转 90 度后显示：视图的 y 对应帧的 x，视图的 x 对应帧的 (高 - y)
                rect = new Rect(frame.top, viewWidth - frame.right, frame.bottom, viewWidth - frame.left);
                int swap = viewWidth;
                viewWidth = viewHeight;
                viewHeight = swap;
            }
            // Scales view coordinates to frame pixels, multiplying before dividing to keep integer
            // precision; the example gives left 622, top 203 and a 675x675 crop.
            left = rect.left * width / viewWidth;
            top = rect.top * height / viewHeight;
            cropWidth = rect.width() * width / viewWidth;
            cropHeight = rect.height() * height / viewHeight;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    left, top, cropWidth, cropHeight, false);
            return mQRCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // One reader serves every frame, so its state is reset after each attempt whether
            // decoding succeeded or not.
            mQRCodeReader.reset();
        }
    }
}
