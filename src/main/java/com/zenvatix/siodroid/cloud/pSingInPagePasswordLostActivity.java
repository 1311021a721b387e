/*
 * Shows the password-recovery page: the user enters an email, and a tap asks the cloud, through
 * cRestfulPasswordLost, to send a recovery mail. The busy dialog in IOB spans the request.
 * onFinished is posted to the main looper, where the dialog is closed and a success or error
 * message is shown. The host's only hook is OnActionCallback.GotoLoginUserCallback. The back
 * button fires it directly, and a successful request fires it once the user dismisses its message,
 * so success and going back lead the host to the same place.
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

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulPasswordLost;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;

/**
 * Password lost page of pSignInActivity: asks the cloud to send the user a password recovery mail,
 * then returns to the login page.
 */
public class pSingInPagePasswordLostActivity extends Fragment {
    private static final String TAG = "pSingInPagePasswordLostActivity";

    /**
     * Uses the shared psCommon.context when the fragment has no context of its own, for instance
     * when the reply arrives after the page was detached.
     */
    private Context getSafeContext() {
        if (getContext()!=null) return getContext();
        else return psCommon.context;
    }

    public void setOnActionCallback(OnActionCallback onActionCallback) {
        this.onActionCallback = onActionCallback;
    }
    /**
     * Queued posts read the field when they run, so clearing it here also cancels a pending
     * navigation.
     */
    public void removeOnActionCallback(){
        this.onActionCallback = null;
    }

    /**
     * Busy dialog of the running request; null when none is shown, so a second tap does not open
     * another one.
     */
    inoutBusy IOB = null;

    public interface OnActionCallback{
        void GotoLoginUserCallback();
    }
    public OnActionCallback onActionCallback = null;

    /**
     * Runs the host's callback on the main looper of the given context, whatever thread calls
     * this.
     */
    public void CallGotoLoginUserCallback(Context context){
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null) onActionCallback.GotoLoginUserCallback();
            }
        });
    }

    public static final String ARG_PAGE = "page";

    private int mPageNumber;

    public pSingInPagePasswordLostActivity() {
        super();
    }
    /**
     * Use this factory rather than the constructor: onCreate reads ARG_PAGE from the arguments.
     */
    public static pSingInPagePasswordLostActivity create(int pageNumber) {
        pSingInPagePasswordLostActivity fragment = new pSingInPagePasswordLostActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by create; with the plain constructor getArguments is null.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.cloud_activity_enroll_page_passwordlost, container, false);

        Button button = (Button) rootView.findViewById(R.id.password_lost_button);
        button.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "btn_siodroid_pill_accent", ""));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPasswordLost();
            }
        });

        rootView.findViewById(R.id.back_to_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallGotoLoginUserCallback(getSafeContext());
            }
        });

        return rootView;
    }

    private void log(String message) {
        Log.d(TAG, message);
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    private void gotoPasswordLost() {
        // Only the email is read, and it is trimmed, so a field holding only spaces counts as
        // empty.
        String email = ((EditText) getView().findViewById(R.id.email)).getText().toString().trim();

        if (!pBasics.isNotNullAndEmpty(email)) {
            pMessage.ShowMessage(getSafeContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_), pEnum.MensajeKind.Error);
            return;
        }

        // The check keeps a second tap from stacking another busy dialog over the first.
        if (IOB == null)
            IOB = inoutBusy.show(getSafeContext(), true);

        cRestfulPasswordLost recover = new cRestfulPasswordLost(email);
        recover.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }

            @Override
            public void onFinished(Object sender, final cRestfulBase.RequestResultStatus status, Object data) {
                // The reply may arrive off the UI thread, so the dialog and messages are handled
                // in a posted runnable.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        inoutBusy.destroy(IOB);
                        IOB = null;
                        if (status == cRestfulBase.RequestResultStatus.Succesful) {
                            pMessage.ShowMessage(getSafeContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), psCommon.getMasterLanguageString("CLOUD_PASSWORD_RECOVERY_SENT"), pEnum.MensajeKind.Information, new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    // Success goes back to the login page only after the message
                                    // is dismissed; on error the page stays so the email can be
                                    // corrected.
                                    CallGotoLoginUserCallback(getSafeContext());
                                }
                            });
                        } else
                            pMessage.ShowMessage(getSafeContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), psCommon.getMasterLanguageString("CLOUD_PASSWORD_RECOVERY_ERROR"), pEnum.MensajeKind.Error);
                    }
                });
            }
        });
        // Starts the request and returns; the outcome is handled only in onFinished.
        recover.Run();
    }
}
