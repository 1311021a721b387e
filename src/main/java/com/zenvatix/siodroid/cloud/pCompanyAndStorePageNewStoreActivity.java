/*
 * Shows a form page for a new store and submits it to the server as a create-store request tied to
 * the currently selected company. onCreateView inflates the form, wires the create and back
 * buttons and fills one country spinner whose selection lands in COUNTRY_ADDRESS.
 * setUserVisibleHint empties the text fields each time the page becomes visible. gotoCreateStore
 * asks for confirmation, shows a busy indicator held in IOB, copies the form into a cStoreCreate
 * and runs the request, whose result hides the indicator and shows a message. Success and the back
 * button reach the host through OnActionCallback, each delivered by a post to the main looper.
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
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulCreateStore;
import com.zenvatix.siocloud.commons.structs.cAddress;
import com.zenvatix.siocloud.commons.structs.cStoreCreate;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cloud.components.cCountriesFiller;
import com.zenvatix.siodroid.customize.api.cInterface;

public class pCompanyAndStorePageNewStoreActivity extends Fragment {
    private static final String TAG = "pCompanyAndStorePageNewStoreActivity";

    /**
     * Falls back to psCommon.context when the fragment has no context of its own, for example
     * after detaching, so the posted result handlers still have one to show dialogs with.
     */
    private Context getSafeContext() {
        if (getContext()!=null) return getContext();
        else return psCommon.context;
    }

    /**
     * Holds one listener at a time; setting again overwrites the previous one.
     */
    public void setOnActionCallback(OnActionCallback onActionCallback) {
        this.onActionCallback = onActionCallback;
    }
    /**
     * The listener is read inside each posted Runnable, so removing it here also silences
     * notifications already queued.
     */
    public void removeOnActionCallback(){
        this.onActionCallback = null;
    }

    /**
     * Busy indicator for the running request; null when none is shown.
     */
    inoutBusy IOB = null;

    public interface OnActionCallback{
        void StoreCreatedSuccessCallback();
        void StoreNotCreatedCallback();
    }
    public OnActionCallback onActionCallback = null;

    /**
     * Posting through a Handler on the context's main looper makes the store-created notification
     * run on the UI thread, after whatever is currently executing there.
     */
    public void CallStoreCreatedSuccessfulCallback(Context context){
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null) onActionCallback.StoreCreatedSuccessCallback();
            }
        });
    }
    /**
     * Fired by the back button; reports that the page was left without a store being created.
     */
    public void CallStoreNotCreatedCallback(Context context) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null) onActionCallback.StoreNotCreatedCallback();
            }
        });
    }


    //<editor-fold desc="Fields">
    public static final String ARG_PAGE = "page";

    private int mPageNumber;
    //</editor-fold>
    //<editor-fold desc="Constructor">
    public pCompanyAndStorePageNewStoreActivity() {
        super();
    }
    /**
     * Keeps the page number in the arguments Bundle so it survives re-creation by the framework;
     * for example create(2) stores 2 under "page".
     */
    public static pCompanyAndStorePageNewStoreActivity create(int pageNumber) {
        pCompanyAndStorePageNewStoreActivity fragment = new pCompanyAndStorePageNewStoreActivity();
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
        // Needs arguments set, as create does; a fragment made with the bare constructor has none.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.cloud_activity_company_page_newstore, container, false);

        Button button = (Button) rootView.findViewById(R.id.create_store_button);
        button.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "btn_siodroid_pill_accent", ""));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCreateStore();
            }
        });

        Button button2 = (Button) rootView.findViewById(R.id.back_to_selection_button);
        button2.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "btn_siodroid_pill_accent", ""));
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tells the host to leave without sending any request.
                CallStoreNotCreatedCallback(getSafeContext());
            }
        });

        LinearLayout mLayoutAddress = (LinearLayout) rootView.findViewById(R.id.layout_address);
        if (mLayoutAddress != null) {
            // Country spinner for the store address, started with "US"; COUNTRY_ADDRESS is
            // assigned only from onValueSelected.
            cCountriesFiller countriesFiller = new cCountriesFiller(getSafeContext(), (Spinner) mLayoutAddress.findViewById(R.id.country), "US", new cCountriesFiller.iSpinnerCallback() {
                @Override
                public void onValueSelected(String value) {
                    COUNTRY_ADDRESS = value;
                }
            });
            countriesFiller.Bind();
        }

        return rootView;
    }

    /**
     * Last country reported by the spinner; null before any report, and kept across visits because
     * clearing covers only text fields.
     */
    String COUNTRY_ADDRESS;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each time the page is shown, the name, initials and address text fields are emptied; the
        // view must already be created at that point.
        if (isVisibleToUser) {
            if (getView().findViewById(R.id.storename) != null) {
                ((EditText) getView().findViewById(R.id.storename)).setText("");
            }
            if (getView().findViewById(R.id.initials) != null) {
                ((EditText) getView().findViewById(R.id.initials)).setText("");
            }
            LinearLayout mLayoutAddress = (LinearLayout) getView().findViewById(R.id.layout_address);
            // Missing ids are skipped because of the null checks, so a layout without some of
            // these fields is still handled.
            if (mLayoutAddress != null) {
                if (mLayoutAddress.findViewById(R.id.address) != null) {
                    ((EditText) mLayoutAddress.findViewById(R.id.address)).setText("");
                }
                if (mLayoutAddress.findViewById(R.id.city) != null) {
                    ((EditText) mLayoutAddress.findViewById(R.id.city)).setText("");
                }
                if (mLayoutAddress.findViewById(R.id.email) != null) {
                    ((EditText) mLayoutAddress.findViewById(R.id.email)).setText("");
                }
                if (mLayoutAddress.findViewById(R.id.phone) != null) {
                    ((EditText) mLayoutAddress.findViewById(R.id.phone)).setText("");
                }
                if (mLayoutAddress.findViewById(R.id.fax) != null) {
                    ((EditText) mLayoutAddress.findViewById(R.id.fax)).setText("");
                }
                if (mLayoutAddress.findViewById(R.id.state) != null) {
                    ((EditText) mLayoutAddress.findViewById(R.id.state)).setText("");
                }
                if (mLayoutAddress.findViewById(R.id.zipcode) != null) {
                    ((EditText) mLayoutAddress.findViewById(R.id.zipcode)).setText("");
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
    private void gotoCreateStore() {
        // Asks the user to confirm before anything is built or sent; only an OK answer continues.
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.CONFIRM_CREATE_STORE), getSafeContext(), new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result != pQuestion.DialogResult.OK)
                    return;
                // UI work is posted to the main looper, since the thread of the dialog callback is
                // not assumed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        //mostramos pantalla de espera y lanzamos peticion de creacion de tienda al servidor...
                        if (IOB == null)
                            IOB = inoutBusy.show(getSafeContext(), true);
                        cStoreCreate data = new cStoreCreate();
                        // The store is linked to exactly one company: the key is whatever
                        // cCloudCommon.GetSelectedCompany() returns at submit time, paired with
                        // the literal "OWN".
                        cStoreCreate.cCompany vcompany = new cStoreCreate.cCompany();
                        vcompany.key = cCloudCommon.GetSelectedCompany();
                        vcompany.value = "OWN";
                        data.companies = new cStoreCreate.cCompany[] {vcompany};
                        // Store name and initials (sent as the code) are read without null checks,
                        // so the layout must define both ids.
                        data.sName = ((EditText) getView().findViewById(R.id.storename)).getText().toString();
                        data.code = ((EditText) getView().findViewById(R.id.initials)).getText().toString();

                        cAddress address;
                        // Only one address block here, unlike the company form, and it fills
                        // data.address with the spinner's country.
                        LinearLayout mLayoutAddress = (LinearLayout) getView().findViewById(R.id.layout_address);
                        address = new cAddress();
                        address.address = ((EditText) mLayoutAddress.findViewById(R.id.address)).getText().toString();
                        address.city = ((EditText) mLayoutAddress.findViewById(R.id.city)).getText().toString();
                        address.email = ((EditText) mLayoutAddress.findViewById(R.id.email)).getText().toString();
                        address.fax = ((EditText) mLayoutAddress.findViewById(R.id.fax)).getText().toString();
                        address.phone = ((EditText) mLayoutAddress.findViewById(R.id.phone)).getText().toString();
                        address.state = ((EditText) mLayoutAddress.findViewById(R.id.state)).getText().toString();
                        address.zip = ((EditText) mLayoutAddress.findViewById(R.id.zipcode)).getText().toString();
                        address.country = COUNTRY_ADDRESS;
                        data.address = address;

                        // The request starts on Run(); the outcome comes back through onFinished.
                        cRestfulCreateStore cRCS = new cRestfulCreateStore(data);
                        cRCS.setRequestCallback(new cRestfulBase.RequestCallback() {
                            @Override
                            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
                                // The result is moved to the main looper before the indicator is
                                // dismissed and any dialog is shown.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        inoutBusy.destroy(IOB);
                                        // Cleared so a later submission creates a new indicator
                                        // instead of reusing a destroyed one.
                                        IOB = null;
                                        // Statuses other than Succesful and Error produce no
                                        // message; the indicator is still removed.
                                        switch (status){
                                            case Succesful:
                                                pMessage.ShowMessage(getSafeContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.STORE_CREATED_OK), pEnum.MensajeKind.Information, new pMessage.OnMessageCallback() {
                                                    @Override
                                                    public void MessageCallback() {
                                                        // After the success message is dismissed the host is
                                                        // notified; with the post inside
                                                        // CallStoreCreatedSuccessfulCallback the listener
                                                        // runs two main-thread turns later.
                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                CallStoreCreatedSuccessfulCallback(getSafeContext());
                                                            }
                                                        });
                                                    }
                                                });
                                                break;
                                            // Error keeps the user on the page with the entered
                                            // data and sends no host notification.
                                            case Error:
                                                pMessage.ShowMessage(getSafeContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_CREATING_STORE), pEnum.MensajeKind.Error);
                                                break;
                                        }
                                    }
                                });
                            }

                            // Intermediate steps are not displayed.
                            @Override
                            public void onStep(String step) {

                            }
                        });

                        cRCS.Run();
                    }
                });
            }
        });
    }
    //</editor-fold>
}
