package app.capture;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * The barcode formats the scanner decodes: the bind code is a QR code.
 */
public abstract class DecodeFormats {
    public static final Collection<BarcodeFormat> defaultFormats = EnumSet.of(BarcodeFormat.QR_CODE);
}
