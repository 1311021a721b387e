/*
 * Shows one fiscal-parameters screen, chosen by the engine that cCommon.getFiscalEngine() returns,
 * and passes the screen's lifecycle on to it. The constructor builds only the child for that
 * engine, gives it the PDA actions layout and a close listener, then calls CreateLayout("main");
 * the other fields stay null. Close, CanClose and RefreshView each read the engine again and act
 * on the matching field only if it is non-null, so for an engine with no case every call does
 * nothing and CanClose reports true. When the child raises a close, it is closed and dropped, and
 * then this object's own listener is told.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.widget.LinearLayout;

import com.zenvatix.siodroid.assist.fiscalparameters.aParametrosFiscalizationBELGIUM;
import com.zenvatix.siodroid.assist.fiscalparameters.aParametrosFiscalizationBEMATECHPANAMA;
import com.zenvatix.siodroid.assist.fiscalparameters.aParametrosFiscalizationCOLOMBIA;
import com.zenvatix.siodroid.assist.fiscalparameters.aParametrosFiscalizationGERMANY;
import com.zenvatix.siodroid.assist.fiscalparameters.aParametrosFiscalizationHONDURAS;
import com.zenvatix.siodroid.assist.fiscalparameters.aParametrosFiscalizationPERU;
import com.zenvatix.siodroid.assist.fiscalparameters.aParametrosFiscalizationVMAX;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;

public class aParametrosFiscalization {

	/**
	 * At most one of these seven fields is non-null at a time. The constructor fills the one for
	 * the current engine, and that field goes back to null when its screen closes.
	 */
	aParametrosFiscalizationVMAX aVMAX = null;
	aParametrosFiscalizationBELGIUM aBELGIUM = null;
	aParametrosFiscalizationPERU aPERU = null;
	aParametrosFiscalizationGERMANY aGERM = null;
	aParametrosFiscalizationHONDURAS aHOND = null;
	aParametrosFiscalizationCOLOMBIA aCOLO = null;
	aParametrosFiscalizationBEMATECHPANAMA aBPAN = null;

	/**
	 * Parent, ctx and rootActivity are handed unchanged to whichever child is built. In every case
	 * layoutActionsPDA and the close listener are set on the child before CreateLayout runs.
	 */
	public aParametrosFiscalization(Object Parent, Context ctx, cSiodroidActivity rootActivity, LinearLayout layoutActionsPDA) {
		switch (cCommon.getFiscalEngine()) {
			case VMAX:
				aVMAX = new aParametrosFiscalizationVMAX(Parent, ctx, rootActivity);
				aVMAX.layoutActionsPDA = layoutActionsPDA;

				// The listener reads this object's onCloseActions when the child closes, not when
				// the listener is made, so a listener registered through setOnCloseActions after
				// construction is still reached. It closes the child and clears the field before
				// notifying, so later Close, CanClose or RefreshView calls skip that child.
				aVMAX.setOnCloseActions(new aParametrosFiscalizationVMAX.OnCloseActions() {
					@Override
					public void onClose() {
						if (aVMAX != null) {
							aVMAX.Close();
							aVMAX = null;
						}

						if (onCloseActions != null)
							onCloseActions.onClose();
					}
				});

				aVMAX.CreateLayout("main");
				break;
			case BematechPanama:
				aBPAN = new aParametrosFiscalizationBEMATECHPANAMA(Parent, ctx, rootActivity);
				aBPAN.layoutActionsPDA = layoutActionsPDA;

				aBPAN.setOnCloseActions(new aParametrosFiscalizationBEMATECHPANAMA.OnCloseActions() {
					@Override
					public void onClose() {
						if (aBPAN != null) {
							aBPAN.Close();
							aBPAN = null;
						}

						if (onCloseActions != null)
							onCloseActions.onClose();
					}
				});

				aBPAN.CreateLayout("main");
			    break;
			case Belgium:
				aBELGIUM = new aParametrosFiscalizationBELGIUM(Parent, ctx, rootActivity);
				aBELGIUM.layoutActionsPDA = layoutActionsPDA;

				aBELGIUM.setOnCloseActions(new aParametrosFiscalizationBELGIUM.OnCloseActions() {
					@Override
					public void onClose() {
						if (aBELGIUM != null) {
							aBELGIUM.Close();
							aBELGIUM = null;
						}

						if (onCloseActions != null)
							onCloseActions.onClose();
					}
				});

				aBELGIUM.CreateLayout("main");
			    break;
			case Peru:
			// Both Peru engines share one screen type and the aPERU field, and every method below
			// groups them the same way.
			case PeruNoElectronica:
				aPERU = new aParametrosFiscalizationPERU(Parent, ctx, rootActivity);
				aPERU.layoutActionsPDA = layoutActionsPDA;
				aPERU.setOnCloseActions(new aParametrosFiscalizationPERU.OnCloseActions() {
					@Override
					public void onClose() {
						if (aPERU != null) {
							aPERU.Close();
							aPERU = null;
						}
						if (onCloseActions != null)
							onCloseActions.onClose();
					}
				});
				aPERU.CreateLayout("main");
			    break;
			case Germany:
				aGERM = new aParametrosFiscalizationGERMANY(Parent, ctx, rootActivity);
				aGERM.layoutActionsPDA = layoutActionsPDA;

				aGERM.setOnCloseActions(new aParametrosFiscalizationGERMANY.OnCloseActions() {
					@Override
					public void onClose() {
						if (aGERM != null) {
							aGERM.Close();
							aGERM = null;
						}

						if (onCloseActions != null)
							onCloseActions.onClose();
					}
				});

				aGERM.CreateLayout("main");
				break;
			case Honduras:
				aHOND = new aParametrosFiscalizationHONDURAS(Parent, ctx, rootActivity);
				aHOND.layoutActionsPDA = layoutActionsPDA;

				aHOND.setOnCloseActions(new aParametrosFiscalizationHONDURAS.OnCloseActions() {
					@Override
					public void onClose() {
						if (aHOND != null) {
							aHOND.Close();
							aHOND = null;
						}

						if (onCloseActions != null)
							onCloseActions.onClose();
					}
				});

				aHOND.CreateLayout("main");
				break;
			case Colombia:
				aCOLO = new aParametrosFiscalizationCOLOMBIA(Parent, ctx, rootActivity);
				aCOLO.layoutActionsPDA = layoutActionsPDA;

				aCOLO.setOnCloseActions(new aParametrosFiscalizationCOLOMBIA.OnCloseActions() {
					@Override
					public void onClose() {
						if (aCOLO != null) {
							aCOLO.Close();
							aCOLO = null;
						}

						if (onCloseActions != null)
							onCloseActions.onClose();
					}
				});

				aCOLO.CreateLayout("main");

		}
	}

	/**
	 * This is optional. When it is null, a close raised by a child still closes and clears that
	 * child but tells no one.
	 */
	private OnCloseActions onCloseActions;
	public void setOnCloseActions(OnCloseActions _onCloseActions){
		onCloseActions = _onCloseActions;
	}
	public interface OnCloseActions {
		void onClose();
	}

	/**
	 * The engine is read at call time, so only the field for the engine current now is closed and
	 * cleared. In each case the null assignment runs whether or not a child existed, because only
	 * the Close call sits under the if.
	 */
	public void Close() {
		switch (cCommon.getFiscalEngine()) {
			case VMAX:
				if (aVMAX != null)
					aVMAX.Close();
					aVMAX = null;
				break;
			case BematechPanama:
				if (aBPAN != null)
					aBPAN.Close();
				    aBPAN = null;
				break;
			case Belgium:
				if (aBELGIUM != null)
					aBELGIUM.Close();
				    aBELGIUM = null;
				break;
            case Peru:
            case PeruNoElectronica:
                if (aPERU != null)
                    aPERU.Close();
                    aPERU = null;
                break;
			case Germany:
				if (aGERM != null)
					aGERM.Close();
					aGERM = null;
				break;
			case Honduras:
				if (aHOND != null)
					aHOND.Close();
					aHOND = null;
				break;
			case Colombia:
				if (aCOLO != null)
					aCOLO.Close();
					aCOLO = null;
				break;
		}
	}
	/**
	 * The result starts at true, and only the active child's answer can change it. For example,
	 * with engine Germany and aGERM already set to null by a close, the method returns true.
	 */
	public Boolean CanClose(){
        Boolean retVal = true;

        switch (cCommon.getFiscalEngine()) {
            case VMAX:
                if (aVMAX != null)
                    retVal = aVMAX.CanClose();
                break;
            case BematechPanama:
				if (aBPAN!= null)
					retVal = aBPAN.CanClose();
				break;
			case Belgium:
                if (aBELGIUM != null)
                    retVal = aBELGIUM.CanClose();
                break;
            case Peru:
            case PeruNoElectronica:
                if (aPERU != null)
                    retVal = aPERU.CanClose();
                break;
			case Germany:
				if (aGERM != null)
					retVal = aGERM.CanClose();
				break;
			case Honduras:
				if (aHOND != null)
					retVal = aHOND.CanClose();
				break;
			case Colombia:
				if (aCOLO != null)
					retVal = aCOLO.CanClose();
				break;
        }
        return retVal;
    }

	/**
	 * A refresh goes to the active child only. Nothing happens once that child has closed, or for
	 * an engine with no case here.
	 */
	public void RefreshView() {

		switch (cCommon.getFiscalEngine()) {
			case VMAX:
				if (aVMAX != null)
					aVMAX.RefreshView();
				break;
			case BematechPanama:
				if (aBPAN != null)
					aBPAN.RefreshView();
				break;
			case Belgium:
				if (aBELGIUM != null)
					aBELGIUM.RefreshView();
				break;
			case Peru:
			case PeruNoElectronica:
				if (aPERU != null)
					aPERU.RefreshView();
				break;
			case Germany:
				if (aGERM != null)
					aGERM.RefreshView();
				break;
			case Honduras:
				if (aHOND != null)
					aHOND.RefreshView();
				break;
			case Colombia:
			    if (aCOLO != null)
			        aCOLO.RefreshView();
			    break;
		}
	}
}
