// Stand-in for android.print.LayoutResult, a class that the Ingenico terminal's Android build adds and android-all
// lacks. Written from compliant.ingenico.printerDevice, which passes a bare one as the layout callback of
// PrintDocumentAdapter.onLayout. It keeps how the layout ended.
package android.print;

public class LayoutResult extends PrintDocumentAdapter.LayoutResultCallback {

    public PrintDocumentInfo info;
    public boolean finished;
    public CharSequence error;

    public LayoutResult() {
    }

    @Override
    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
        this.info = info;
        this.finished = true;
    }

    @Override
    public void onLayoutFailed(CharSequence error) {
        this.error = error;
    }
}
