/*
 * Shows a form page for a new company and submits it to the server as a create-company request.
 * onCreateView inflates the form, wires the create and back buttons and fills two country spinners
 * whose selections land in COUNTRY_HEADQUARTER and COUNTRY_FISCAL. setUserVisibleHint empties the
 * text fields each time the page becomes visible. gotoCreateCompany asks for confirmation, shows a
 * busy indicator held in IOB, copies the form into a cCompanyCreate and runs the request; the
 * result hides the indicator and shows a message. Success and the back button reach the host
 * through OnActionCallback, each delivered by a post to the main looper.
 */
package com.zenvatix.siodroid.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulCreateCompany;
import com.zenvatix.siocloud.commons.structs.cAddress;
import com.zenvatix.siocloud.commons.structs.cCompanyCreate;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cloud.components.cCountriesFiller;
import com.zenvatix.siodroid.customize.api.cInterface;

public class pCompanyAndStorePageNewCompanyActivity extends Fragment {
    private static final String TAG = "pCompanyAndStorePageNewCompanyActivity";

    /**
     * Returns the fragment's own context while attached, otherwise the shared psCommon.context, so
     * dialogs and notifications posted after detaching still get a context as long as that static
     * field is set.
     */
    private Context getSafeContext() {
        if (getContext()!=null) return getContext();
        else return psCommon.context;
    }

    /**
     * Registers the single listener; a later call replaces the earlier one, since only one
     * reference is held.
     */
    public void setOnActionCallback(OnActionCallback onActionCallback) {
        this.onActionCallback = onActionCallback;
    }
    /**
     * After this, notifications already posted find a null listener and do nothing, because the
     * null check runs inside each posted Runnable.
     */
    public void removeOnActionCallback(){
        this.onActionCallback = null;
    }

    /**
     * Busy indicator shown while the create request runs; null means none is on screen, which lets
     * gotoCreateCompany avoid stacking a second one and lets the result handler reset it.
     */
    inoutBusy IOB = null;

    /**
     * Host-side listener: one method for a created company, one for leaving the page without
     * creating one (the back button).
     */
    public interface OnActionCallback{
        void CompanyCreatedSuccessCallback();
        void CompanyNotCreatedCallback();
    }
    public OnActionCallback onActionCallback = null;

    /**
     * Defers the success notification to the main thread of the given context via a Handler post,
     * so the listener always runs on the UI thread and only after the current message finishes,
     * even when called from the UI thread itself.
     */
    public void CallCompanyCreatedSuccessfulCallback(Context context){
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null) onActionCallback.CompanyCreatedSuccessCallback();
            }
        });
    }
    /**
     * Same deferral as the success path; used by the back button, so leaving the page is reported
     * even when nothing was submitted.
     */
    public void CallCompanyNotCreatedCallback(Context context) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null) onActionCallback.CompanyNotCreatedCallback();
            }
        });
    }


    //<editor-fold desc="Fields">
    public static final String ARG_PAGE = "page";

    /**
     * Page index copied from the arguments in onCreate and returned by getPageNumber.
     */
    private int mPageNumber;
    //</editor-fold>
    //<editor-fold desc="Constructor">
    public pCompanyAndStorePageNewCompanyActivity() {
        super();
    }
    /**
     * Factory that stores the page number in the arguments Bundle rather than a field, because the
     * framework restores arguments when it re-creates the fragment through the public no-argument
     * constructor. Example: create(1) puts 1 under key "page", which onCreate then copies into
     * mPageNumber.
     */
    public static pCompanyAndStorePageNewCompanyActivity create(int pageNumber) {
        pCompanyAndStorePageNewCompanyActivity fragment = new pCompanyAndStorePageNewCompanyActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }
    //</editor-fold>
    //<editor-fold desc="Default Fragment Methods">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments without a null check, so the fragment must be built through create
        // or otherwise be given an arguments Bundle.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.cloud_activity_company_page_newcompany, container, false);

        Button button = (Button) rootView.findViewById(R.id.create_company_button);
        button.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "btn_siodroid_pill_accent", ""));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCreateCompany();
            }
        });

        Button button2 = (Button) rootView.findViewById(R.id.back_to_selection_button);
        button2.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "btn_siodroid_pill_accent", ""));
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only notifies the host; no field is cleared or sent here.
                CallCompanyNotCreatedCallback(getSafeContext());
            }
        });
        LinearLayout mLayoutHeadquarter = (LinearLayout) rootView.findViewById(R.id.layout_headquarter);
        if (mLayoutHeadquarter != null) {
            // The spinner is set up with "US" as its starting argument; the chosen value is
            // recorded only when onValueSelected fires, so COUNTRY_HEADQUARTER stays null until
            // the filler reports a value.
            cCountriesFiller countriesFiller = new cCountriesFiller(getSafeContext(), (Spinner) mLayoutHeadquarter.findViewById(R.id.country), "US", new cCountriesFiller.iSpinnerCallback() {
                @Override
                public void onValueSelected(String value) {
                    COUNTRY_HEADQUARTER = value;
                }
            });
            countriesFiller.Bind();
        }

        LinearLayout mLayoutFiscal = (LinearLayout) rootView.findViewById(R.id.layout_fiscal);
        if (mLayoutFiscal != null) {
            // Second, independent filler for the fiscal block; it writes to COUNTRY_FISCAL, not to
            // the headquarters field.
            cCountriesFiller countriesFiller = new cCountriesFiller(getSafeContext(), (Spinner) mLayoutFiscal.findViewById(R.id.country), "US", new cCountriesFiller.iSpinnerCallback() {
                @Override
                public void onValueSelected(String value) {
                    COUNTRY_FISCAL = value;
                }
            });
            countriesFiller.Bind();
        }

        return rootView;
    }

    /**
     * Country values chosen in the two spinners; they persist across page visits because
     * setUserVisibleHint clears only text fields.
     */
    protected String COUNTRY_FISCAL;
    protected String COUNTRY_HEADQUARTER;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs on each transition to visible, so every return to this page starts with empty text
        // fields; the fragment's view must already exist, since getView() is used without a check.
        if (isVisibleToUser) {
            // Every lookup is null-checked, so a layout lacking one of these ids is skipped rather
            // than failing.
            if (getView().findViewById(R.id.companyname) != null) {
                ((EditText) getView().findViewById(R.id.companyname)).setText("");
            }
            if (getView().findViewById(R.id.initials) != null) {
                ((EditText) getView().findViewById(R.id.initials)).setText("");
            }
            // Headquarters and fiscal blocks reuse the same child ids, so each search is scoped to
            // its own LinearLayout to reach the right field.
            LinearLayout mLayoutHeadquarter = (LinearLayout) getView().findViewById(R.id.layout_headquarter);
            if (mLayoutHeadquarter != null) {
                if (mLayoutHeadquarter.findViewById(R.id.address) != null) {
                    ((EditText) mLayoutHeadquarter.findViewById(R.id.address)).setText("");
                }
                if (mLayoutHeadquarter.findViewById(R.id.city) != null) {
                    ((EditText) mLayoutHeadquarter.findViewById(R.id.city)).setText("");
                }
                if (mLayoutHeadquarter.findViewById(R.id.email) != null) {
                    ((EditText) mLayoutHeadquarter.findViewById(R.id.email)).setText("");
                }
                if (mLayoutHeadquarter.findViewById(R.id.phone) != null) {
                    ((EditText) mLayoutHeadquarter.findViewById(R.id.phone)).setText("");
                }
                if (mLayoutHeadquarter.findViewById(R.id.fax) != null) {
                    ((EditText) mLayoutHeadquarter.findViewById(R.id.fax)).setText("");
                }
                if (mLayoutHeadquarter.findViewById(R.id.state) != null) {
                    ((EditText) mLayoutHeadquarter.findViewById(R.id.state)).setText("");
                }
                if (mLayoutHeadquarter.findViewById(R.id.zipcode) != null) {
                    ((EditText) mLayoutHeadquarter.findViewById(R.id.zipcode)).setText("");
                }
            }
            LinearLayout mLayoutFiscal = (LinearLayout) getView().findViewById(R.id.layout_fiscal);
            if (mLayoutFiscal != null) {
                if (mLayoutFiscal.findViewById(R.id.address) != null) {
                    ((EditText) mLayoutFiscal.findViewById(R.id.address)).setText("");
                }
                if (mLayoutFiscal.findViewById(R.id.city) != null) {
                    ((EditText) mLayoutFiscal.findViewById(R.id.city)).setText("");
                }
                if (mLayoutFiscal.findViewById(R.id.email) != null) {
                    ((EditText) mLayoutFiscal.findViewById(R.id.email)).setText("");
                }
                if (mLayoutFiscal.findViewById(R.id.phone) != null) {
                    ((EditText) mLayoutFiscal.findViewById(R.id.phone)).setText("");
                }
                if (mLayoutFiscal.findViewById(R.id.fax) != null) {
                    ((EditText) mLayoutFiscal.findViewById(R.id.fax)).setText("");
                }
                if (mLayoutFiscal.findViewById(R.id.state) != null) {
                    ((EditText) mLayoutFiscal.findViewById(R.id.state)).setText("");
                }
                if (mLayoutFiscal.findViewById(R.id.zipcode) != null) {
                    ((EditText) mLayoutFiscal.findViewById(R.id.zipcode)).setText("");
                }
            }
        }
    }
    //</editor-fold>
    //<editor-fold desc="Utility Methods">
    private void log(String message) {
        Log.d(TAG, message);
    }

    public int getPageNumber() {
        return mPageNumber;
    }
    private void gotoCreateCompany() {
        // Non-modal yes/no question; nothing is read or sent until the user answers.
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.CONFIRM_CREATE_COMPANY), getSafeContext(), new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                // Any answer but OK leaves the form untouched and sends nothing.
                if (result != pQuestion.DialogResult.OK)
                    return;
                // The rest is posted to the main looper because it touches views and shows the
                // busy indicator, and the thread of the dialog callback is not assumed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        //mostramos pantalla de espera y lanzamos peticion de creacion de empresa al servidor...
                        if (IOB == null)
                            IOB = inoutBusy.show(getSafeContext(), true);
                        // Unlike the clearing code, these lookups are not null-checked, so the
                        // layout must contain every id read here.
                        cCompanyCreate data = new cCompanyCreate();
                        data.cName = ((EditText) getView().findViewById(R.id.companyname)).getText().toString();
                        // The initials field supplies the company code.
                        data.code = ((EditText) getView().findViewById(R.id.initials)).getText().toString();

                        cAddress address;
                        // The headquarters block fills data.headquarter, with its country taken
                        // from the last spinner selection.
                        LinearLayout mLayoutHeadquarter = (LinearLayout) getView().findViewById(R.id.layout_headquarter);
                        address = new cAddress();
                        address.address = ((EditText) mLayoutHeadquarter.findViewById(R.id.address)).getText().toString();
                        address.city = ((EditText) mLayoutHeadquarter.findViewById(R.id.city)).getText().toString();
                        address.email = ((EditText) mLayoutHeadquarter.findViewById(R.id.email)).getText().toString();
                        address.fax = ((EditText) mLayoutHeadquarter.findViewById(R.id.fax)).getText().toString();
                        address.phone = ((EditText) mLayoutHeadquarter.findViewById(R.id.phone)).getText().toString();
                        address.state = ((EditText) mLayoutHeadquarter.findViewById(R.id.state)).getText().toString();
                        address.zip = ((EditText) mLayoutHeadquarter.findViewById(R.id.zipcode)).getText().toString();
                        address.country = COUNTRY_HEADQUARTER;
                        data.headquarter = address;

                        // The fiscal block fills data.address; the field name differs from the
                        // block name, so keep the two mappings distinct when editing.
                        LinearLayout mLayoutFiscal = (LinearLayout) getView().findViewById(R.id.layout_fiscal);
                        address = new cAddress();
                        address.address = ((EditText) mLayoutFiscal.findViewById(R.id.address)).getText().toString();
                        address.city = ((EditText) mLayoutFiscal.findViewById(R.id.city)).getText().toString();
                        address.email = ((EditText) mLayoutFiscal.findViewById(R.id.email)).getText().toString();
                        address.fax = ((EditText) mLayoutFiscal.findViewById(R.id.fax)).getText().toString();
                        address.phone = ((EditText) mLayoutFiscal.findViewById(R.id.phone)).getText().toString();
                        address.state = ((EditText) mLayoutFiscal.findViewById(R.id.state)).getText().toString();
                        address.zip = ((EditText) mLayoutFiscal.findViewById(R.id.zipcode)).getText().toString();
                        address.country = COUNTRY_FISCAL;
                        data.address = address;

                        // Run() starts the request; the outcome arrives later in onFinished.
                        cRestfulCreateCompany cRCC = new cRestfulCreateCompany(data);
                        cRCC.setRequestCallback(new cRestfulBase.RequestCallback() {
                            @Override
                            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
                                // onFinished is re-posted to the main looper before the indicator
                                // is touched or any dialog is shown.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        inoutBusy.destroy(IOB);
                                        // Reset so the next confirmed submission shows a fresh
                                        // indicator.
                                        IOB = null;
                                        // Only Succesful and Error show a message; any other
                                        // status just hides the busy indicator.
                                        switch (status){
                                            case Succesful:
                                                pMessage.ShowMessage(getSafeContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.COMPANY_CREATED_OK), pEnum.MensajeKind.Information, new pMessage.OnMessageCallback() {
                                                    @Override
                                                    public void MessageCallback() {
                                                        // The host is told of success only after the user
                                                        // dismisses the message; this post plus the one
                                                        // inside CallCompanyCreatedSuccessfulCallback means
                                                        // the listener runs two main-thread messages later.
                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                CallCompanyCreatedSuccessfulCallback(getSafeContext());
                                                            }
                                                        });
                                                    }
                                                });
                                                break;
                                            // On error the host is not notified and the form keeps
                                            // its input, so the user can correct it and submit
                                            // again.
                                            case Error:
                                                pMessage.ShowMessage(getSafeContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_CREATING_COMPANY), pEnum.MensajeKind.Error);
                                                break;
                                        }
                                    }
                                });
                            }

                            // Progress steps are ignored; only the final result is acted on.
                            @Override
                            public void onStep(String step) {

                            }
                        });

                        cRCC.Run();
                    }
                });
            }
        });
    }
    //</editor-fold>
}
