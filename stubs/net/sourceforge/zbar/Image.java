/*
 * Stand-in for the ZBar library's Image, whose JNI code only loads on Android devices: just what
 * me.dm7's ZBarScannerView calls. Holds one camera frame in "Y800" (8-bit grey) format.
 */
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    byte[] data;

    /**
     * The format argument is ignored here; ZBar's Image keeps it.
     */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
