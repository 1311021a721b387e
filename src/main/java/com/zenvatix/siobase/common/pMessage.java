package com.zenvatix.siobase.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

/**
 * Silences the IDE's duplicate-code inspection, which the near-identical dialog builders in this
 * class would otherwise trigger.
 */
@SuppressWarnings("Duplicates")
public class pMessage
{
    /**
     * Single no-argument hook that CallMessageCallback runs on the main thread once a message
     * dialog has been closed or has failed to show.
     */
    public interface OnMessageCallback
    {
        public void MessageCallback();
    }

    public static Date lastEventDate;

    /**
     * One process-wide slot used by the overloads that take no explicit callback; setting it again
     * replaces the previous callback rather than adding a second one.
     */
    public static OnMessageCallback onMessageCallback;

    /**
     * Stores the callback in the shared slot; it stays there for every later dialog until
     * removeOnMessageCallback clears it or another call replaces it.
     */
    public static void setOnMessageCallback(
            OnMessageCallback pMessageCallback)
    {
        onMessageCallback = pMessageCallback;
    }

    /**
     * Clears the shared slot. A task already posted by CallMessageCallback but not yet run will
     * then find null and do nothing, because the slot is read at run time.
     */
    public static void removeOnMessageCallback()
    {
        onMessageCallback = null;
    }

    /**
     * Posts to the main looper of the given context instead of calling directly, so the callback
     * always runs on the UI thread, even when the dialog lives on the ShowMessageModal thread.
     * When called from the main thread, the callback runs only after the current event handler has
     * returned.
     */
    public static void CallMessageCallback(final Context _context)
    {
        final Handler handler = new Handler(_context.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The static field is read here, when the task runs, not when it was posted, so a
                // set or remove in between decides what is called.
                if (onMessageCallback != null)
                    onMessageCallback.MessageCallback();
            }
        });
    }

    /**
     * Same posting as the overload above, but the callback is captured at call time and the static
     * slot is neither read nor changed. A null callback makes the posted task do nothing.
     */
    public static void CallMessageCallback(final Context _context, final OnMessageCallback pMessageCallback)
    {
        final Handler handler = new Handler(_context.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (pMessageCallback != null)
                    pMessageCallback.MessageCallback();
            }
        });
    }

    /**
     * Shorthand that shows an Information-kind dialog and reports back through the shared callback
     * slot.
     */
    public static void ShowMessage(final Context context, final String caption, final String body)
    {
        ShowMessage(context, caption, body, pEnum.MensajeKind.Information);
    }

    /**
     * Inflates the dialog view with a null parent, since it has none until the dialog attaches it;
     * the annotation silences the lint warning about that. Fills the texts after show() and
     * reports through the shared slot.
     */
    @SuppressLint("InflateParams")
    public static void ShowMessage(final Context context, final String caption, final String body, pEnum.MensajeKind kind)
    {
        AlertDialog.Builder builder = null;
        View layout = null;
        switch (psCommon.currentPragma.PRAGMAKIND)
        {
            case factorypos_market:
            case factorypos_cashr_market:
                builder = new AlertDialog.Builder(context, R.style.DialogForPopup_FPOS);
                break;
            default:
                builder = new AlertDialog.Builder(context, R.style.DialogForPopup);
                break;
        }
        // The layout must match the style chosen above, because the id lookups below expect the
        // views of common_question or common_question_fpos.
        LayoutInflater inflater = pBasics.GetLayoutInflater(context);
        switch (psCommon.currentPragma.PRAGMAKIND)
        {
            case factorypos_market:
            case factorypos_cashr_market:
                layout = inflater.inflate(R.layout.common_question_fpos, null);
                break;
            default:
                layout = inflater.inflate(R.layout.common_question, null);
                break;
        }
        builder.setView(layout);

        // Runs only on an explicit cancel() call, because setCancelable(false) below stops
        // back-press and outside-touch cancels from reaching it.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {

                CallMessageCallback(context);

                dialog.dismiss();
            }
        });
        builder.setCancelable(false);

        // If show() throws, for example because the context's window is gone, the callback is
        // still posted so code waiting on it is not left hanging.
        final AlertDialog alertDialog = builder.create();
        try
        {
            alertDialog.show();
        }
        catch (Exception ex)
        {

            CallMessageCallback(context);

            alertDialog.dismiss();
        }

        // In this overload the icon, background, caption and body are filled after show(), on
        // views that are already attached to the dialog.
        pAbstractMessage.FillMessageStyle(kind, (ImageView) layout.findViewById(R.id.common_question_icon), (LinearLayout) layout.findViewById(R.id.common_question_back));
        ((TextView) layout.findViewById(R.id.common_question_caption)).setText(caption);
        ((TextView) layout.findViewById(R.id.common_question_body)).setText(body);
        switch (psCommon.currentPragma.PRAGMAKIND)
        {
            case factorypos_market:
            case factorypos_cashr_market:
                // Passes the dialog's own themed context, the kind and only the accept label, with
                // null for the other two labels; the callback below handles the press.
                pAbstractMessage.FillMessageButtons(alertDialog.getContext(), kind,
                        (LinearLayout) layout.findViewById(R.id.buttonLayout),
                        psCommon.getLanguageString(R.string.Aceptar),
                        null,
                        null,
                        new pAbstractMessage.iButtonCallback()
                        {
                            @Override
                            public void onButtonPress(pAbstractMessage.ButtonKind buttonKind)
                            {
                                // Each recognised button kind closes the dialog the same way,
                                // posting the callback first and then dismissing; any other kind
                                // is ignored and leaves the dialog open.
                                switch (buttonKind)
                                {
                                    case OK:
                                        CallMessageCallback(context);
                                        alertDialog.dismiss();
                                        break;
                                    case NEUTRAL:

                                        CallMessageCallback(context);

                                        alertDialog.dismiss();
                                        break;
                                    case CANCEL:

                                        CallMessageCallback(context);

                                        alertDialog.dismiss();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                break;
            default:
                // setBackground exists only from API 16 (Jelly Bean); older devices need the
                // deprecated setBackgroundDrawable for the same green themed drawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                    ((Button) layout.findViewById(R.id.common_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
                else
                    ((Button) layout.findViewById(R.id.common_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
                ((Button) layout.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
                ((Button) layout.findViewById(R.id.common_button_ok)).setText(psCommon.getLanguageString(R.string.Aceptar));
                ((Button) layout.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);

                ((Button) layout.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);

                ((Button) layout.findViewById(R.id.common_button_ok)).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The posted callback runs on a later main-loop turn, so when this click
                        // is handled on the main thread the dismiss below has already happened by
                        // then.
                        CallMessageCallback(context);
                        alertDialog.dismiss();
                    }
                });
                break;
        }

    }

    /**
     * Builds the same dialog as the four-argument overload, but reports to pMessageCallback and
     * never touches the shared slot. Here the icon and texts are filled before show(), while the
     * layout is not yet attached.
     */
    @SuppressLint("InflateParams")
    public static void ShowMessage(final Context context, final String caption, final String body, pEnum.MensajeKind kind, final OnMessageCallback pMessageCallback)
    {
        AlertDialog.Builder builder = null;
        View layout = null;
        switch (psCommon.currentPragma.PRAGMAKIND)
        {
            case factorypos_market:
            case factorypos_cashr_market:
                builder = new AlertDialog.Builder(context, R.style.DialogForPopup_FPOS);
                break;
            default:
                builder = new AlertDialog.Builder(context, R.style.DialogForPopup);
                break;
        }
        LayoutInflater inflater = pBasics.GetLayoutInflater(context);
        switch (psCommon.currentPragma.PRAGMAKIND)
        {
            case factorypos_market:
            case factorypos_cashr_market:
                layout = inflater.inflate(R.layout.common_question_fpos, null);
                break;
            default:
                layout = inflater.inflate(R.layout.common_question, null);
                break;
        }
        builder.setView(layout);

        // Fills the style and texts before the dialog is created and shown.
        pAbstractMessage.FillMessageStyle(kind, (ImageView) layout.findViewById(R.id.common_question_icon), (LinearLayout) layout.findViewById(R.id.common_question_back));
        ((TextView) layout.findViewById(R.id.common_question_caption)).setText(caption);
        ((TextView) layout.findViewById(R.id.common_question_body)).setText(body);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {

                // Uses the captured callback, so a change to onMessageCallback made meanwhile has
                // no effect on this dialog.
                CallMessageCallback(context, pMessageCallback);

                dialog.dismiss();
            }
        });
        builder.setCancelable(false);

        final AlertDialog alertDialog = builder.create();
        try
        {
            alertDialog.show();
        }
        catch (Exception ex)
        {

            // A failed show still reports to the caller's callback before the dismiss.
            CallMessageCallback(context, pMessageCallback);

            alertDialog.dismiss();
        }

        switch (psCommon.currentPragma.PRAGMAKIND)
        {
            case factorypos_market:
            case factorypos_cashr_market:
                pAbstractMessage.FillMessageButtons(alertDialog.getContext(), kind,
                        (LinearLayout) layout.findViewById(R.id.buttonLayout),
                        psCommon.getLanguageString(R.string.Aceptar),
                        null,
                        null,
                        new pAbstractMessage.iButtonCallback()
                        {
                            @Override
                            public void onButtonPress(pAbstractMessage.ButtonKind buttonKind)
                            {
                                switch (buttonKind)
                                {
                                    case OK:
                                        // Each button path reports to the same captured callback,
                                        // then dismisses.
                                        CallMessageCallback(context, pMessageCallback);
                                        alertDialog.dismiss();
                                        break;
                                    case NEUTRAL:

                                        CallMessageCallback(context, pMessageCallback);

                                        alertDialog.dismiss();
                                        break;
                                    case CANCEL:

                                        CallMessageCallback(context, pMessageCallback);

                                        alertDialog.dismiss();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                break;
            default:
                // Same version split for the button background as in the four-argument overload.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                    ((Button) layout.findViewById(R.id.common_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
                else
                    ((Button) layout.findViewById(R.id.common_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
                ((Button) layout.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
                ((Button) layout.findViewById(R.id.common_button_ok)).setText(psCommon.getLanguageString(R.string.Aceptar));
                ((Button) layout.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);

                ((Button) layout.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);

                ((Button) layout.findViewById(R.id.common_button_ok)).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        CallMessageCallback(context, pMessageCallback);
                        alertDialog.dismiss();
                    }
                });
                break;
        }

    }

    /**
     * Builds exactly the same dialog as the five-argument ShowMessage, step for step, reporting to
     * the given callback.
     */
    @SuppressLint("InflateParams")
    public static void ShowMessage_old(final Context context, final String caption, final String body, pEnum.MensajeKind kind, final OnMessageCallback pMessageCallback)
    {
        AlertDialog.Builder builder = null;
        View layout = null;
        switch (psCommon.currentPragma.PRAGMAKIND)
        {
            case factorypos_market:
            case factorypos_cashr_market:
                builder = new AlertDialog.Builder(context, R.style.DialogForPopup_FPOS);
                break;
            default:
                builder = new AlertDialog.Builder(context, R.style.DialogForPopup);
                break;
        }
        LayoutInflater inflater = pBasics.GetLayoutInflater(context);
        switch (psCommon.currentPragma.PRAGMAKIND)
        {
            case factorypos_market:
            case factorypos_cashr_market:
                layout = inflater.inflate(R.layout.common_question_fpos, null);
                break;
            default:
                layout = inflater.inflate(R.layout.common_question, null);
                break;
        }
        builder.setView(layout);

        pAbstractMessage.FillMessageStyle(kind, (ImageView) layout.findViewById(R.id.common_question_icon), (LinearLayout) layout.findViewById(R.id.common_question_back));
        ((TextView) layout.findViewById(R.id.common_question_caption)).setText(caption);
        ((TextView) layout.findViewById(R.id.common_question_body)).setText(body);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {

                CallMessageCallback(context, pMessageCallback);

                dialog.dismiss();
            }
        });
        builder.setCancelable(false);

        final AlertDialog alertDialog = builder.create();
        try
        {
            alertDialog.show();
        }
        catch (Exception ex)
        {

            CallMessageCallback(context, pMessageCallback);

            alertDialog.dismiss();
        }

        switch (psCommon.currentPragma.PRAGMAKIND)
        {
            case factorypos_market:
            case factorypos_cashr_market:
                pAbstractMessage.FillMessageButtons(alertDialog.getContext(), kind,
                        (LinearLayout) layout.findViewById(R.id.buttonLayout),
                        psCommon.getLanguageString(R.string.Aceptar),
                        null,
                        null,
                        new pAbstractMessage.iButtonCallback()
                        {
                            @Override
                            public void onButtonPress(pAbstractMessage.ButtonKind buttonKind)
                            {
                                switch (buttonKind)
                                {
                                    case OK:
                                        CallMessageCallback(context, pMessageCallback);
                                        alertDialog.dismiss();
                                        break;
                                    case NEUTRAL:

                                        CallMessageCallback(context, pMessageCallback);

                                        alertDialog.dismiss();
                                        break;
                                    case CANCEL:

                                        CallMessageCallback(context, pMessageCallback);

                                        alertDialog.dismiss();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                break;
            default:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                    ((Button) layout.findViewById(R.id.common_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
                else
                    ((Button) layout.findViewById(R.id.common_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
                ((Button) layout.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
                ((Button) layout.findViewById(R.id.common_button_ok)).setText(psCommon.getLanguageString(R.string.Aceptar));
                ((Button) layout.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);

                ((Button) layout.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);

                ((Button) layout.findViewById(R.id.common_button_ok)).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        CallMessageCallback(context, pMessageCallback);
                        alertDialog.dismiss();
                    }
                });
                break;
        }

    }

    /**
     * Shorthand for a blocking Information-kind dialog that reports through the shared callback
     * slot.
     */
    public static void ShowMessageModal(final Context context,
                                        final String Title,
                                        final String Message)
    {
        ShowMessageModal(context, Title, Message, pEnum.MensajeKind.Information);
    }

    /**
     * Blocks the calling thread until the dialog is closed. The dialog is built and shown on a new
     * thread with its own Looper, which handles the dialog's events while the caller waits on the
     * latch. When called from the main thread, the UI stays blocked until a button is pressed, and
     * the posted callback runs only after the caller is released.
     */
    public static void ShowMessageModal(final Context context,
                                        final String Title,
                                        final String Message,
                                        final pEnum.MensajeKind kind)
    {
        // A count of one lets the first close path release the caller; countDown calls on a latch
        // that is already at zero have no effect.
        final CountDownLatch latch = new CountDownLatch(1);

        Thread thread = new Thread()
        {
            public void run()
            {
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                AlertDialog.Builder builder = null;
                View layout = null;
                switch (psCommon.currentPragma.PRAGMAKIND)
                {
                    case factorypos_market:
                    case factorypos_cashr_market:
                        builder = new AlertDialog.Builder(context, R.style.DialogForPopup_FPOS);
                        break;
                    default:
                        builder = new AlertDialog.Builder(context, R.style.DialogForPopup);
                        break;
                }
                LayoutInflater inflater = pBasics.GetLayoutInflater(context);
                switch (psCommon.currentPragma.PRAGMAKIND)
                {
                    case factorypos_market:
                    case factorypos_cashr_market:
                        layout = inflater.inflate(R.layout.common_question_fpos, null);
                        break;
                    default:
                        layout = inflater.inflate(R.layout.common_question, null);
                        break;
                }
                builder.setView(layout);

                pAbstractMessage.FillMessageStyle(kind, (ImageView) layout.findViewById(R.id.common_question_icon), (LinearLayout) layout.findViewById(R.id.common_question_back));
                ((TextView) layout.findViewById(R.id.common_question_caption)).setText(Title);
                ((TextView) layout.findViewById(R.id.common_question_body)).setText(Message);
                // Besides posting the callback, a cancel releases the caller, which would
                // otherwise wait forever.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {

                        CallMessageCallback(context);

                        dialog.dismiss();
                        latch.countDown();
                    }
                });
                builder.setCancelable(false);

                final AlertDialog alertDialog = builder.create();
                // Quitting this thread's looper on dismiss ends Looper.loop() below, so the worker
                // thread finishes once the dialog has been dismissed.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        Looper.myLooper().quit();
                    }
                });
                try
                {
                    // When show() fails, the catch releases the caller and quits the looper
                    // itself, since no dismiss event may come from a dialog that never appeared.
                    alertDialog.show();
                }
                catch (Exception ex)
                {

                    CallMessageCallback(context);

                    alertDialog.dismiss();
                    latch.countDown();
                    Looper.myLooper().quit();
                }

                switch (psCommon.currentPragma.PRAGMAKIND)
                {
                    case factorypos_market:
                    case factorypos_cashr_market:
                        // In the factorypos path each button press posts the callback, dismisses,
                        // then releases the caller; the dismiss also quits the looper through the
                        // listener above.
                        pAbstractMessage.FillMessageButtons(alertDialog.getContext(), kind,
                                (LinearLayout) layout.findViewById(R.id.buttonLayout),
                                psCommon.getLanguageString(R.string.Aceptar),
                                null,
                                null,
                                new pAbstractMessage.iButtonCallback()
                                {
                                    @Override
                                    public void onButtonPress(pAbstractMessage.ButtonKind buttonKind)
                                    {
                                        switch (buttonKind)
                                        {
                                            case OK:
                                                CallMessageCallback(context);
                                                alertDialog.dismiss();
                                                latch.countDown();
                                                break;
                                            case NEUTRAL:

                                                CallMessageCallback(context);

                                                alertDialog.dismiss();
                                                latch.countDown();
                                                break;
                                            case CANCEL:

                                                CallMessageCallback(context);

                                                alertDialog.dismiss();
                                                latch.countDown();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                        break;
                    default:
                        // Default path: green themed accept button, with the cancel and neutral
                        // buttons hidden.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                            ((Button) layout.findViewById(R.id.common_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
                        else
                            ((Button) layout.findViewById(R.id.common_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
                        ((Button) layout.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
                        ((Button) layout.findViewById(R.id.common_button_ok)).setText(psCommon.getLanguageString(R.string.Aceptar));
                        ((Button) layout.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);

                        ((Button) layout.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);

                        ((Button) layout.findViewById(R.id.common_button_ok)).setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Posts the callback, dismisses, which quits the looper, then
                                // counts down so the blocked caller resumes.
                                CallMessageCallback(context);
                                alertDialog.dismiss();
                                latch.countDown();
                            }
                        });
                        break;
                }
                // Keeps this thread handling the dialog's events. The loop ends when the dialog is
                // dismissed or fails to show.
                Looper.loop(); //Loop in the message queue
            }
        };

        // The thread is started before await(), so the dialog can appear while the caller is
        // blocked.
        thread.start();
        try
        {
            // Blocks the caller until the dialog has been closed
            latch.await();
        }
        catch (InterruptedException e)
        {
            // On interrupt the stack trace is printed and the method returns, even though the
            // dialog may still be open on the worker thread.
            e.printStackTrace();
        }

    }

    /**
     * Writes only to Logcat at error level; nothing goes to events.log.
     */
    public static void AddErrorLog(String TAG,
                                   String ex)
    {
        Log.e(TAG, ex);
    }

    public static void logDiffTime(String lugar, String texto, Boolean insert)
    {
    }

    /**
     * Formats as two-digit day/month/four-digit year with 24-hour time, or returns an empty string
     * for null. A new SimpleDateFormat on each call means no formatter instance, which is not
     * thread-safe, is shared; the default locale and time zone apply.
     */
    public static String getSpainFromDate(Date in)
    {
        String toRet = "";
        if (in != null)
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            toRet = new StringBuilder(dateFormat.format(in)).toString();
        }
        return toRet;

    }

    /**
     * Logs to Logcat with the throwable, then appends an entry to events.log. The entry is a
     * header line with timestamp, app tag and version, a TAG ****** message line, an optional
     * cause line, a *** separator, the open cursor count and a ruler line.
     */
    public static void AddErrorLog(String TAG,
                                   String ex,
                                   Throwable initCause)
    {
        Log.e(TAG, ex, initCause);
        try
        {
            // Locking on advCursor.CURSORES serialises every writer that uses this lock, so
            // entries in the shared file do not interleave, and the cursor count below is read
            // under the same lock.
            synchronized (advCursor.CURSORES)
            {
                // MODE_APPEND opens events.log in the app's private files directory and writes at
                // its end, creating the file if it is absent.
                final FileOutputStream osEventos = psCommon.context.openFileOutput("events.log", Context.MODE_APPEND);
                try
                {

                String header;
                switch (psCommon.currentPragma.PRAGMAKIND)
                {
                    case neo_cli_market:
                        header = getSpainFromDate(new Date()) + " " + "NEOPDA" + " version " + GetVersion() + "\r\n";
                        break;
                    default:
                        header = getSpainFromDate(new Date()) + " " + "SIODROID" + " version " + GetVersion() + "\r\n";
                        break;
                }

                // With TAG "Sync" and ex "timeout", the message line is "Sync ****** timeout\r\n";
                // with a null ex it becomes "Sync ****** NO MESSAGE\r\n". The header is prepended
                // in both cases.
                ex = header + (ex != null ? TAG + " ****** " + ex + "\r\n" : TAG + " ****** NO MESSAGE\r\n");

                // Appends the cause of the throwable, not the throwable itself; string
                // concatenation turns a missing cause into the text "null".
                if (initCause != null) ex += initCause.getCause() + "\r\n";

                // getBytes() uses the platform default charset, which also applies to the accented
                // text of the cursor-count line.
                osEventos.write(ex.getBytes());
                osEventos.write("***\n\n".getBytes());
                osEventos.write(("Número de cursores abiertos: " + advCursor.CURSORES.size() + "\r\n").getBytes());
                osEventos.write("===================================================\r\n\r\n".getBytes());
                }
                finally
                {
                    // Closing in finally releases the stream even when a write throws.
                    osEventos.close();
                }
            }
        }
        catch (Exception exception)
        {
            // Any failure in the file part, including a null psCommon.context, is printed and
            // swallowed, so the caller never sees an exception from logging.
            exception.printStackTrace();
        }
    }

    public static void AddErrorLog(String TAG,
                                   String ex,
                                   boolean isPrint)
    {
        Log.e(TAG, ex, null);
        try
        {
            synchronized (advCursor.CURSORES)
            {
                final FileOutputStream osEventos = psCommon.context.openFileOutput("events.log", Context.MODE_APPEND);
                try
                {
                    ex = getSpainFromDate(new Date()) + " " + "SIODROID" + " version " + GetVersion() + "\r\n" + (ex != null ? TAG + " ****** " + ex + "\r\n" : TAG + " ****** NO MESSAGE\r\n");

                    osEventos.write(ex.getBytes());
                    osEventos.write(("Número de cursores abiertos: " + advCursor.CURSORES.size() + "\r\n").getBytes());
                    osEventos.write("===================================================\r\n\r\n".getBytes());
                }
                finally
                {
                    osEventos.close();
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Reads this app's own versionName through psCommon.context. Returns an empty string if the
     * package lookup fails, so log headers still get written.
     */
    public static String GetVersion()
    {
        PackageManager manager = psCommon.context.getPackageManager();
        PackageInfo info = null;
        try
        {
            info = manager.getPackageInfo(psCommon.context.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return "";
        }
        return info.versionName;
    }
}
