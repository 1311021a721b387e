// Stand-in for android.print.WriteResult, a class that the Ingenico terminal's Android build adds and android-all
// lacks. Written from compliant.ingenico.printerDevice, which passes a bare one as the write callback of
// PrintDocumentAdapter.onWrite. It keeps how the write ended.
package android.print;

public class WriteResult extends PrintDocumentAdapter.WriteResultCallback {

    public PageRange[] pages;
    public CharSequence error;

    public WriteResult() {
    }

    @Override
    public void onWriteFinished(PageRange[] pages) {
        this.pages = pages;
    }

    @Override
    public void onWriteFailed(CharSequence error) {
        this.error = error;
    }
}
