package app.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Wraps the back camera for QRCodeScannerFragment: opens it on the preview surface, starts and
 * stops the preview, hands single preview frames to a handler, and switches the torch. The
 * scanner is a portrait screen, so the preview is shown turned by 90 degrees, and the framing
 * rect (in the camera container's pixels) is turned back onto the preview frame.
 */
public final class CameraManager {
    private final Context context;

    private Camera camera;
    private boolean previewing;

    private Rect framingRect;   // in camera container pixels
    private int viewWidth;      // camera container size
    private int viewHeight;

    // the handler and message that get the next preview frame
    private Handler previewHandler;
    private int previewMessage;

    /**
     * Sends the frame to the waiting handler once: what = the requested message, arg1/arg2 = the
     * preview width/height, obj = the NV21 data.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = previewHandler;
            if (handler != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
                previewHandler = null;
            }
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    public void setFramingRect(Rect rect) {
        this.framingRect = rect;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the camera and shows its preview on the holder's surface, with the preview size
     * nearest to the (turned) view size.
     *
     * @throws IOException when the camera cannot use the surface
     */
    public void open(SurfaceHolder holder) throws IOException {
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("No back camera");
        }
        camera.setPreviewDisplay(holder);
        camera.setDisplayOrientation(90);

        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null && !sizes.isEmpty()) {
            Camera.Size best = null;
            for (Camera.Size size : sizes) {
                // the preview width lies along the view height
                if (best == null || Math.abs(size.width - viewHeight) + Math.abs(size.height - viewWidth)
                        < Math.abs(best.width - viewHeight) + Math.abs(best.height - viewWidth)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
    }

    public void close() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
            previewHandler = null;
        }
    }

    /**
     * Asks for one preview frame; it arrives at the handler as the given message.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * The part of a preview frame inside the framing rect. The view's x runs up the frame from
     * its bottom row, the view's y along the frame's rows.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        int left = framingRect.top * width / viewHeight;
        int right = framingRect.bottom * width / viewHeight;
        int top = (viewWidth - framingRect.right) * height / viewWidth;
        int bottom = (viewWidth - framingRect.left) * height / viewWidth;
        return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
    }

    public boolean hasFlashlight() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Switches the torch when the camera supports torch mode.
     *
     * @return whether the torch is on now
     */
    public boolean setTorch(boolean on) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
        return Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }
}
