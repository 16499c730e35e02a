package app.capture;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import app.camera.CameraManager;
import app.qrcode.ui.QRCodeScannerFragment;

/**
 * Runs the scan loop of QRCodeScannerFragment on the main thread. It starts the preview and asks
 * the camera for a frame; the frame is decoded on a decode thread; a decoded code goes to the
 * fragment's handleDecode, a frame without one asks for the next frame. After a result no frame is
 * asked for until restart().
 */
public final class CaptureHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final QRCodeScannerFragment fragment;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;

    /**
     * @param decodeFormats the formats to look for
     * @param baseHints     further decode hints, may be null
     * @param characterSet  the character set of the codes' text
     */
    public CaptureHandler(QRCodeScannerFragment fragment, Collection<BarcodeFormat> decodeFormats,
                          Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
        this.cameraManager = cameraManager;

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        reader.setHints(hints);

        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };

        cameraManager.startPreview();
        restart();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED) {
            fragment.handleDecode((Result) message.obj);
        } else if (message.what == DECODE_FAILED) {
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * Scans again: asks the camera for the next frame.
     */
    public void restart() {
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
    }

    /**
     * Stops the preview and the decode thread, and drops results not yet handled.
     */
    public void quit() {
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Wait at most half a second for a decode in progress.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /**
     * Runs on the decode thread. The outcome goes to the fragment's current handler, which is null
     * once the fragment has paused.
     */
    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                fragment.getCameraManager().buildLuminanceSource(data, width, height)));
        try {
            rawResult = reader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            reader.reset();
        }

        Handler handler = fragment.getHandler();
        if (handler != null) {
            if (rawResult != null) {
                Message.obtain(handler, DECODE_SUCCEEDED, rawResult).sendToTarget();
            } else {
                Message.obtain(handler, DECODE_FAILED).sendToTarget();
            }
        }
    }
}
