package app.barcode;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.ResultPoint;

/**
 * <p>Encapsulates the result of detecting a barcode in an image. This includes the raw
 * matrix of black/white pixels corresponding to the barcode, and possibly points of interest
 * in the image, like the location of finder patterns or corners of the barcode in the image.</p>
 */
public final class BarcodeDetectionResult extends DetectorResult {

    private final boolean compact;
    private final int dataBlockCount;
    private final int layerCount;

    /**
     * Adds the compact flag, data block count and layer count to the bit matrix and points kept by
     * the base class; all values are stored as given, without checks.
     */
    public BarcodeDetectionResult(BitMatrix bits,
                                  ResultPoint[] points,
                                  boolean compact,
                                  int dataBlockCount,
                                  int layerCount) {
        super(bits, points);
        this.compact = compact;
        this.dataBlockCount = dataBlockCount;
        this.layerCount = layerCount;
    }

    public int getDataBlockCount() {
        return dataBlockCount;
    }

    public int getLayerCount() {
        return layerCount;
    }

    public boolean isCompact() {
        return compact;
    }

}
