/*
 * Runs the email-and-password sign-in as a chain of three asynchronous requests: login returns a
 * token, the session request uses the email and token, and the user id request completes it. Each
 * step's callback starts the next, and each failure status ends in LoginFinished(false), which
 * removes the stored credentials. On success the user id is stored, the profile cache is cleared
 * and the user is marked as logged in. The busy dialog shown at the start is kept in IOB and
 * closed on the main thread when the chain ends; the create-user and lost-password buttons only
 * post to the host's OnActionCallback.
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
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulGetUserId;
import com.zenvatix.siocloud.commons.restful.cRestfulLogin;
import com.zenvatix.siocloud.commons.restful.cRestfulSession;
import com.zenvatix.siocloud.commons.structs.cRestUser;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;

/**
 * Login page of pSignInActivity. Signs the user in with email and password: the login token is
 * traded for a session token, the user id is fetched, and the credentials are stored in the
 * "SIOCLOUD" preferences with islogged set. The host hears of it only through OnActionCallback.
 */
public class pSingInPageLoginActivity extends Fragment {
    private static final String TAG = "pSingInPageLoginActivity";

    /**
     * Falls back to the shared psCommon.context when the fragment is detached, since request
     * callbacks can arrive after the page left its activity.
     */
    private Context getSafeContext() {
        if (getContext()!=null) return getContext();
        else return psCommon.context;
    }

    public void setOnActionCallback(OnActionCallback onActionCallback) {
        this.onActionCallback = onActionCallback;
    }
    public void removeOnActionCallback(){
        this.onActionCallback = null;
    }

    /**
     * Busy dialog of the sign-in in progress; set when the chain starts and reset to null when it
     * ends.
     */
    inoutBusy IOB = null;

    public interface OnActionCallback{
        void GotoCreateUserCallback();
        void UserLoggedSuccessCallback();
        void PasswordLostCallback();
    }
    /**
     * Every Call method checks this when its posted runnable runs, so a callback removed in the
     * meantime is skipped.
     */
    public OnActionCallback onActionCallback = null;

    public void CallGotoCreateUserCallback(Context context){
        // Posting to the main looper lets these be called from network callbacks.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null) onActionCallback.GotoCreateUserCallback();
            }
        });
    }
    public void CallUserLoggedSuccessCallback(Context context){
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null) onActionCallback.UserLoggedSuccessCallback();
            }
        });
    }
    public void CallPasswordLostCallback(Context context){
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null) onActionCallback.PasswordLostCallback();
            }
        });
    }

    public static final String ARG_PAGE = "page";

    private int mPageNumber;

    public pSingInPageLoginActivity() {
        super();
    }
    /**
     * Use this factory rather than the constructor: onCreate reads ARG_PAGE from the arguments.
     */
    public static pSingInPageLoginActivity create(int pageNumber) {
        pSingInPageLoginActivity fragment = new pSingInPageLoginActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.cloud_activity_enroll_page_login, container, false);

        // The last email used is offered again.
        ((EditText) rootView.findViewById(R.id.email)).setText(cCloudCommon.GetLoginEmail());

        Button button = (Button) rootView.findViewById(R.id.login_button);
        button.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "btn_siodroid_pill_accent", ""));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoLogin();
            }
        });

        rootView.findViewById(R.id.create_user_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the fallback context, because posting needs a main looper even if the
                // fragment is detached.
                CallGotoCreateUserCallback(getSafeContext());
            }
        });

        rootView.findViewById(R.id.password_lost_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallPasswordLostCallback(getSafeContext());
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

    private void gotoLogin() {
        // The email is trimmed; the password is kept exactly as typed.
        final String email = ((EditText) getView().findViewById(R.id.email)).getText().toString().trim();
        final String password = ((EditText) getView().findViewById(R.id.password)).getText().toString();

        // A blank field stops here with an error message, and no request is sent.
        if (!pBasics.isNotNullAndEmpty(email) || !pBasics.isNotNullAndEmpty(password)) {
            pMessage.ShowMessage(getSafeContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_), pEnum.MensajeKind.Error);
            return;
        }

        // A second tap while the dialog is shown reuses it instead of opening another.
        if (IOB == null)
            IOB = inoutBusy.show(getSafeContext(), true);

        cRestfulLogin login = new cRestfulLogin(email, password);
        login.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }

            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
                // On success, data is the login token string handed to DoSession.
                if (status == cRestfulBase.RequestResultStatus.Succesful)
                    DoSession(email, (String) data);
                else
                    LoginFinished(false);
            }
        });
        login.Run();
    }

    /**
     * The login token is kept first, so the session can be renewed later from the stored
     * credentials (cRestfulBase.ReauthenticateSession).
     */
    protected void DoSession(final String email, final String logintoken) {
        // Stored before the session request, so LoginFinished(false) removes them again if a later
        // step fails.
        cCloudCommon.SetLoginEmail(email);
        cCloudCommon.SetLoginToken(logintoken);

        cRestfulSession session = new cRestfulSession(email, logintoken);
        session.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }

            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
                if (status != cRestfulBase.RequestResultStatus.Succesful) {
                    LoginFinished(false);
                    return;
                }

                // The user id request runs only after the session request succeeded.
                cRestfulGetUserId id = new cRestfulGetUserId(email);
                id.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String step) {
                    }

                    @Override
                    public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
                        if ((status == cRestfulBase.RequestResultStatus.Succesful) && (data != null)) {
                            // The profile and permission cache is cleared so data cached for a
                            // previous user is not reused.
                            cCloudCommon.SetLoginId(((cRestUser) data).id);
                            cCloudCommon.ClearProfileAndPermissionsCache();
                            cCloudCommon.SetIsLogged(true);
                            LoginFinished(true);
                        } else
                            LoginFinished(false);
                    }
                });
                id.Run();
            }
        });
        session.Run();
    }

    /**
     * A failed sign-in leaves no credentials behind.
     */
    protected void LoginFinished(final boolean success) {
        // Runs on the calling thread before posting, so the credentials are gone before the error
        // message appears.
        if (!success)
            cCloudCommon.RemoveAllCredentials();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The busy dialog closes on both outcomes; resetting IOB lets the next attempt
                // show a new one.
                inoutBusy.destroy(IOB);
                IOB = null;
                // Success notifies the host; failure shows the CLOUD_LOGIN_ERROR master-language
                // text and does not tell the host.
                if (success)
                    CallUserLoggedSuccessCallback(getSafeContext());
                else
                    pMessage.ShowMessage(getSafeContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), psCommon.getMasterLanguageString("CLOUD_LOGIN_ERROR"), pEnum.MensajeKind.Error);
            }
        });
    }
}
