package app.barcode;

import com.google.zxing.common.DecoderResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;
import app.support.Callbacks;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode Aztec codes in an image.
 *
 */
public final class BarcodeReader implements Reader {

    /**
     * Locates and decodes an Aztec code in an image, with no hints.
     */
    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
        return decode(image, null);
    }

    /**
     * Locates and decodes an Aztec code in an image, retrying as a mirrored code when the first attempt fails.
     *
     * @return the decoded {@link Result}
     * @throws NotFoundException if an Aztec code cannot be found
     * @throws FormatException if an Aztec code cannot be decoded
     */
    @Override
    public Result decode(BinaryBitmap image, Map hints)
            throws NotFoundException, FormatException {
        // Failures from the first, unmirrored attempt are kept so they can be rethrown in
        // preference if the mirrored attempt also fails.
        NotFoundException notFoundException = null;
        FormatException formatException = null;
        Detector detector = new Detector(image.getBlackMatrix());
        DecoderResult decoderResult = null;
        ResultPoint[] points = null;

        AztecDetectorResult detectorResult;
        try {
            detectorResult = detector.detect(false);
            points = detectorResult.getPoints();
            decoderResult = new Decoder().decode(detectorResult);
        } catch (NotFoundException ex) {
            notFoundException = ex;
        } catch (FormatException fex) {
            formatException = fex;
        }
        // A null decoder result means the first attempt threw; the same detector is asked again
        // with the mirrored flag set.
        if (decoderResult == null) {
            try {
                detectorResult = detector.detect(true);
                points = detectorResult.getPoints();
                decoderResult = new Decoder().decode(detectorResult);
            } catch (NotFoundException | FormatException e) {
                // The first failure is reported in preference to the mirrored one
                if (notFoundException != null) {
                    throw notFoundException;
                }
                if (formatException != null) {
                    throw formatException;
                }
                throw e;
            }
        }

        // Hints may be null; only the result point callback entry is looked up.
        if (hints != null) {
            Callbacks.check(hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK));
        }

        // Points are those of the detection attempt that was run last, which is the one that
        // decoded.
        Result result = new Result(
                decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.AZTEC);
        // Byte segments and error correction level are attached only when the decoder produced
        // them.
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }

        return result;
    }

    @Override
    public void reset() {
        // do nothing
    }

}
