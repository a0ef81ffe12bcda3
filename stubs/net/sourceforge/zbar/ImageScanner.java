/*
 * Stand-in for the ZBar library's ImageScanner, whose JNI code only loads on Android devices:
 * just what me.dm7's ZBarScannerView calls. It hands the frame to ZXing, which decodes QR codes.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ImageScanner {
    /** ZBar's symbol type for QR codes. */
    static final int QRCODE = 64;

    private SymbolSet results = new SymbolSet();

    /** Densities and symbol types to look for; only QR codes are decoded here, so nothing is kept. */
    public void setConfig(int symbol, int config, int value) {
    }

    /** Scans the frame and returns how many symbols it found. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                image.data, image.width, image.height, 0, 0, image.width, image.height, false);
        try {
            // At most one QR code per frame; ZBar also reads other barcode types.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            results.add(new Symbol(QRCODE, text));
        } catch (ReaderException e) {
            // no readable code in this frame
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
