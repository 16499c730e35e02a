/*
 * Runs a camera QR scanner screen: it sizes a square framing rectangle after layout, opens the
 * camera once permission is granted, and passes decoded text to TokenBindHelper. Starting the
 * camera needs two separate events, surface creation and the first layout pass, which are tracked
 * in hasSurface and layoutReady. Whichever event comes last calls initCamera, and onResume calls
 * it directly when both already hold. framingRectRunnable is posted to the viewfinder and then
 * posts onLayoutRunnable to the camera container, so the rect is set before the view size reaches
 * CameraManager. onPause drops the CaptureHandler and closes the camera, and the next initCamera
 * rebuilds them.
 */
package app.qrcode.ui;

import app.camera.CameraManager;

import resources.DimenRes;
import app.res.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import app.res.RawRes;
import resources.StringRes;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velverio.component.log.FtLog;
import cn.velverio.qrcode.activity.QRCodeScannerActivity;
import cn.velverio.qrcode.widget.ViewfinderView;

import app.capture.CaptureHandler;
import app.capture.DecodeFormats;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;

import app.util2.Launcher;
import app.common.AudioUtil;
import app.common.CommonParams;
import app.utils.MediaPlayerHelper;
import app.privacy.TokenBindHelper;
import app.activity.BaseFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import permission.request.PermissionRequester;
import permission.request.PermissionType;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * Acts as its own surface callback and click listener, so surface lifecycle events and both button
 * clicks arrive in the methods below.
 */
public class QRCodeScannerFragment extends BaseFragment implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "QRCodeScannerFragment";

    private View cameraContainer;          // container of surfaceview
    private View hintView;                // intro hint
    private ImageView flashView;          // flashlight icon

    private boolean flashOn = false;      // flag for flashview state
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed and setupScanner; initCamera is
     * reached only when this and layoutReady are both true.
     */
    private boolean hasSurface = false;   // flag of surface ready
    private boolean hasCamera = false;    // flag of camera available
    /**
     * Set only by onLayoutRunnable and never cleared, so after the first layout pass, later
     * resumes can start the camera without waiting for layout again.
     */
    private boolean layoutReady = false;  // flag for view layout ready
    private ViewfinderView viewfinder;    // viewfinder view for camera preview
    private SurfaceView surfaceView;      // surfaceview to display preview
    private TextView statusView;          // message view

    /**
     * Read from a dimension resource in setupScanner and added to both the top and bottom of the
     * rect given to the camera, never to the viewfinder's rect.
     */
    private int framingOffset;            // pixels, framingRect offset

    private CameraManager cameraManager;

    // handler for analyze qrcode
    private CaptureHandler captureHandler;
    // formats for decode
    private Collection decodeFormats;
    // hints for decode
    private Map decodeHints;

    /**
     * Null until the first computeFramingRect call and never reset afterwards, so a later change
     * in viewfinder size keeps the first rect.
     */
    private Rect framingRect;

    static {
        // Runs once when the class loads and pairs this fragment with QRCodeScannerActivity
        // through the inherited registerRoute.
        registerRoute(QRCodeScannerFragment.class, QRCodeScannerActivity.class);
    }

    /**
     * Runs after the viewfinder's layout pass, so computeFramingRect reads real sizes; with an
     * offset of 30, a rect spanning 640 to 1280 reaches the camera as 670 to 1310.
     */
    private Runnable framingRectRunnable = new Runnable() {
        @Override
        public void run() {
            // 计算 frameRect 矩形范围
            Rect rect = computeFramingRect();

            Rect adjustedRect = new Rect(rect.left, rect.top + framingOffset,
                    rect.right, rect.bottom + framingOffset);

            cameraManager.setFramingRect(adjustedRect);

            // the viewfinder draws its frame around the unshifted rect
            viewfinder.setFramingRect(rect);

            // 等相机容器布局完成后再运行 onLayoutRunnable
            cameraContainer.post(onLayoutRunnable);
        }
    };

    /**
     * Runs after the framing rect has been handed to the camera, then reports the container size
     * to CameraManager.
     */
    private Runnable onLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            int layoutWidth = cameraContainer.getWidth();
            int layoutHeight = cameraContainer.getHeight();

            cameraManager.setViewSize(layoutWidth, layoutHeight);

            layoutReady = true;

            // Since layoutReady was just set, this waits only on hasSurface; if the surface is not
            // there yet, surfaceCreated does the init.
            if (hasSurface && layoutReady) {
                initCamera(surfaceView.getHolder());
            }
        }
    };

    // guards against starting the camera initialization twice
    private boolean initializing = false;

    /**
     * Handles a decoded barcode result.
     *
     * @param rawResult The contents of the barcode
     */
    public void handleDecode(Result rawResult) {
        // Text made only of whitespace passes this check and becomes an empty code after the trim
        // below.
        if (rawResult == null || rawResult.getText().isEmpty()) {
            FtLog.d(TAG, "handleDecode --> scanResult is null");
            return;
        }
        String code = rawResult.getText().trim();

        // check volume and play beep sound.
        if (!AudioUtil.isVibrateMode() && AudioUtil.isRingerNormal() && !AudioUtil.isVoiceVolumeZero()) {
            // The beep plays only when the device is not in vibrate mode, the ringer is normal and
            // the voice volume is above zero.
            MediaPlayerHelper.getInstance().play(RawRes.scanSound, false);
        }

        FtLog.d(TAG, "handleDecode --> scan success result:" + code);
        // A handled code closes the screen; otherwise a toast is shown and scanning continues.
        if (TokenBindHelper.getInstance().handleQRCodeResult(this, code)) {
            finish();
        } else {
            Launcher.showToast(getContext(), StringRes.unrecognizedCode);
            // captureHandler is null after onPause or before the camera opens, and then no restart
            // happens here.
            if (captureHandler != null) {
                captureHandler.restart();
            }
        }

    }

    public CameraManager getCameraManager() {
        return this.cameraManager;
    }

    /**
     * Exposes the CaptureHandler as a plain Handler; it is null before the camera opens and after
     * onPause.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    /**
     * Both animation helpers do nothing until onCreateView has found the viewfinder.
     */
    protected void startViewfinder() {
        if (null != viewfinder) {
            viewfinder.startAnimation();
        }
    }

    protected void stopViewfinder() {
        if (null != viewfinder) {
            viewfinder.stopAnimation();
        }
    }

    /**
     * Find a rectangle for framing qrcode, and resize the status view below it.
     * The framing rect is a centered square of 5/7 of the shorter side of the viewfinder.
     * If that is less than 200px, it becomes min(200px, shorter side).
     * If it is more than 640px, it is limited to 640px.
     * If the status view does not fit below the square, the square is moved up, or the status
     * view is hidden when it cannot fit at all.
     *
     * @return the framing rect, computed once and cached
     */
    private Rect computeFramingRect() {
        final int MAX_FRAME_SIZE = 640; // 最大 640px
        final int MIN_FRAME_SIZE = 200; // 最小 200px

        // Needs laid-out views, because the sizes of both viewfinder and statusView are read from
        // their current layout.
        if (framingRect == null) {
            int roomWidth = viewfinder.getWidth();
            int roomHeight = viewfinder.getHeight();

            int shorter = Math.min(roomWidth, roomHeight);
            // Example: a 1080x1920 viewfinder gives shorter 1080 and a guess of 1080*5/7 = 771,
            // which the max branch caps at 640.
            int framingRectGuess = shorter * 5 / 7;

            // Example: shorter 250 gives 178, which is raised to 200; shorter 150 gives 107, which
            // is raised only to 150 so the square still fits.
            if (framingRectGuess < MIN_FRAME_SIZE) {
                // 不能小于 MIN_FRAME_SIZE
                framingRectGuess = Math.min(shorter, MIN_FRAME_SIZE);
            } else if (framingRectGuess > MAX_FRAME_SIZE) {
                // 不能大于 MAX_FRAME_SIZE
                framingRectGuess = MAX_FRAME_SIZE;
            }

            // 计算左边距，并且居中对齐
            int leftOffset = (roomWidth - framingRectGuess) / 2;
            // 计算上边距，并且居中对齐
            int topOffset = (roomHeight - framingRectGuess) / 2;

            // statusTop is the space left below the centred square, and statusView must fit into
            // it.
            int statusHeight = statusView.getHeight();
            int statusTop = roomHeight - topOffset - framingRectGuess;
            // Example: a 560x800 viewfinder gives a 400 square with topOffset 200 and statusTop
            // 200; a status height of 300 moves topOffset to (800-400-300)/2 = 50, and statusView
            // gets height 350; a status height of 500 exceeds 400, so statusView is hidden and
            // keeps height 200.
            if (statusHeight > statusTop) {
                // 判断黑屏区（即 statusView）的大小是否可以将 statusView 的内容全部展示出来
                if (statusHeight > (roomHeight - framingRectGuess)) {
                    // statusView 内容过大，则隐藏 statusView
                    statusView.setVisibility(View.GONE);
                } else {
                    // 重新计算 topOffset
                    topOffset = (roomHeight - framingRectGuess - statusHeight) / 2;
                }
            }
            // 重置 statusView 的高度
            statusView.setHeight(roomHeight - topOffset - framingRectGuess);

            // 计算框定矩形
            framingRect = new Rect(leftOffset, topOffset,
                    leftOffset + framingRectGuess, topOffset + framingRectGuess);
        }

        return framingRect;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Clicks are told apart by view id; any other id is ignored.
        if (id == IdRes.flashButton) {
            if (cameraManager != null) {
                if (!cameraManager.hasFlashlight()) {
                    Launcher.showActivityToast(getActivity(), StringRes.noFlashlight);
                    FtLog.w(TAG, "onClick --> no flashlight");
                    return;
                }

                // flashOn takes setTorch's return value rather than the requested !flashOn, and
                // the icon below follows that value.
                flashOn = cameraManager.setTorch(!flashOn);
            }

            // When cameraManager is null, the icon is refreshed from the unchanged flashOn.
            if (flashOn) {
                flashView.setImageResource(DrawableRes.flashOn);
            } else {
                flashView.setImageResource(DrawableRes.flashOff);
            }
        } else if (id == IdRes.closeButton) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keep-screen-on flag is added to the host window and is not cleared anywhere in this
        // class.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setupScanner();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        CommonParams.applyWindowStyle(getActivity(), false);

        View rootView = inflater.inflate(LayoutRes.qrcodeScanner, null);

        // The runnables and computeFramingRect use viewfinder, statusView and cameraContainer
        // without null checks, so these lookups must run before the post below.
        viewfinder = (ViewfinderView) rootView.findViewById(IdRes.viewfinder);
        surfaceView = (SurfaceView) rootView.findViewById(IdRes.surfaceView);
        cameraContainer = rootView.findViewById(IdRes.cameraContainer);
        statusView = (TextView) rootView.findViewById(IdRes.statusView);
        flashView = (ImageView) rootView.findViewById(IdRes.flashButton);
        flashView.setOnClickListener(this);
        hintView = rootView.findViewById(IdRes.hintView);
        rootView.findViewById(IdRes.closeButton).setOnClickListener(this);

        // 等 viewfinder 布局完成后再计算框定矩形
        viewfinder.post(framingRectRunnable);

        // 判断是否支持相机
        hasCamera = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        // Without the camera feature only a message is shown; onResume still waits for the surface
        // and layout as usual.
        if (!hasCamera) {
            showMessage(StringRes.noCamera);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        // Dropping the handler lets the next successful initCamera build a fresh one.
        if (null != captureHandler) {
            // stop and remove capture task
            captureHandler.quit();
            captureHandler = null;
        }

        // cameraManager is created in onCreate, so it is non-null here.
        cameraManager.close(); // 关闭 camera资源

        stopViewfinder();

        // With a live surface the callback stays installed so surfaceDestroyed can still clear
        // hasSurface; otherwise onResume installs it again.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The hint is hidden on every resume and is never shown again in this class.
        hideHint();

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface && layoutReady) {
            // The surface still exists, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS is a deprecated setting that newer Android versions
            // ignore.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here; if layout is ready, initCamera then throws
        // IllegalStateException.
        if (holder == null) {
            FtLog.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }

        // The hasSurface check makes repeated surfaceCreated calls start the camera at most once.
        if (!hasSurface) {
            hasSurface = true;
            if (layoutReady) {
                initCamera(holder);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void setupScanner() {
        Resources resources = getResources();
        // offset applied to the framing rect handed to the camera
        framingOffset = resources.getDimensionPixelSize(DimenRes.framingOffset);

        // Starting false means surfaceCreated must report the surface before initCamera can run.
        hasSurface = false;

        // Built with the application context rather than the activity.
        cameraManager = new CameraManager(getActivity().getApplication());

        initDecodeFormats();
    }

    /**
     * Requests the camera permission and opens the camera on the given surface.
     *
     * @param holder the surface holder, must not be null
     */
    private void initCamera(SurfaceHolder holder) {
        if (holder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // onLayoutRunnable, surfaceCreated and onResume can all arrive here, and this guard stops
        // a second permission request while the first is still pending.
        if (initializing || cameraManager.isOpen()) {
            return;
        }
        initializing = true;
        // With no context no permission is requested and only the error message is shown;
        // initializing stays true in that case.
        if (getContext() != null) {
            PermissionRequester.from(this).setPermissionType(PermissionType.CAMERA).setMessage(StringRes.cameraPermissionTip).setOnGranted(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // The camera may have opened between the request and the grant, so the check
                    // is repeated.
                    if (cameraManager.isOpen()) {
                        FtLog.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
                        return null;
                    }
                    try {
                        // Opens on the surface view's current holder, not on the holder that was
                        // passed in.
                        cameraManager.open(surfaceView.getHolder());
                        onCameraReady();
                        if (captureHandler == null) {
                            // decodeHints is never assigned in this class, so it reaches the
                            // handler as null.
                            captureHandler = new CaptureHandler(QRCodeScannerFragment.this, decodeFormats, decodeHints, "UTF-8", cameraManager);
                        }
                    } catch (IOException ioe) {
                        showCameraError();
                    } catch (RuntimeException e) {
                        FtLog.w(TAG, "Unexpected error initializing camera", e);
                        showCameraError();
                    }

                    // Cleared after both success and failure so that a later resume or surface
                    // event can try again.
                    initializing = false;
                    return null;
                }
            }).setOnDenied(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    FtLog.w(TAG, "no open camera permission");
                    showCameraError();
                    // A denial also clears the flag, so the next resume asks for the permission
                    // again.
                    initializing = false;
                    return null;
                }
            }).launch();
        } else {
            showCameraError();
        }
    }

    private void initDecodeFormats() {
        // Copies the defaults into a new EnumSet, so decodeFormats is a separate set of
        // BarcodeFormat values.
        decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
        decodeFormats.addAll(DecodeFormats.defaultFormats);
    }

    private void hideHint() {
        if (null != hintView && hintView.getVisibility() != View.GONE) {
            hintView.setVisibility(View.GONE);
        }
    }

    private void showCameraError() {
        showMessage(StringRes.cameraError);
    }

    private void onCameraReady() {
        showMessage(StringRes.scanHint);

        // 相机打开后就开始显示扫描的动画
        startViewfinder();
    }

    private void showMessage(int messId) {
        // Ids of zero or less are ignored, and so is any call made before statusView has been
        // found.
        if (messId > 0 && null != statusView) {
            statusView.setText(messId);
        }
    }
}
