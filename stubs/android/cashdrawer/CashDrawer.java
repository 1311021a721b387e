// Stand-in for android.cashdrawer.CashDrawer, a class the Eco terminals' Android build adds and android-all lacks.
// Written from compliant.ecoplus.drawerDevice. A plain drawer: it opens when told.
package android.cashdrawer;

public class CashDrawer {

    private int kicks;

    public void openCashDrawer() {
        kicks++;
    }
}
