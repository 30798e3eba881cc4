// Stand-in for the QR library's QRGContents (no registry serves that library): only the member the app calls.
package androidmads.library.qrgenearator;

public final class QRGContents {
    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";
    }
}
