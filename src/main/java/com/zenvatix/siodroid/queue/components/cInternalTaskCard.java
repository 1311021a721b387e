/*
 * Builds or refreshes one row card that shows a queued internal task, presumably as a list item,
 * given its absolute-list layout params. The constructor inflates the row's inner view once, and
 * setData refills that same view, so recycled cards never inflate again. CreateInsideLayout maps
 * the task's status through the static helpers getBackgroundResource, getColor, getTextColor and
 * getInitials to a background, a round status badge, an error panel, a retry counter and one date
 * line whose label and source date depend on the status. Labels come from language-string keys,
 * with shorter _LITE variants unless pBasics.isPlus8Inch() is true.
 */
package com.zenvatix.siodroid.queue.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.queue.pInternalTasksActivity;
import com.zenvatix.siodroid.queue.system.cInternalQueueManager;

import java.text.DecimalFormat;

public class cInternalTaskCard extends LinearLayout {

    /**
     * Current task and placeholder flag; both are set by the constructor or setData before
     * CreateInsideLayout reads them.
     */
    pInternalTasksActivity.TaskData mTaskData;
    public boolean mIsEmpty;

    public void setActionsCallback(iActionsCallback actionsCallback) {
        mActionsCallback = actionsCallback;
    }

    private iActionsCallback mActionsCallback;

    ImageView imageStatus;
    TextView textClass;
    TextView textDescription;
    TextView textError;
    LinearLayout layoutError;
    TextView textRetries;
    TextView textDateInsert;
    TextView textDateNext;

    public cInternalTaskCard(Context context, pInternalTasksActivity.TaskData taskData, boolean isEmpty) {
        super(context);

        mTaskData = taskData;
        mIsEmpty = isEmpty;

        // Absolute-list params keep the card full width and as tall as its content.
        setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        // setPadding takes raw pixels, so this is 10 px on each side whatever the screen density.
        int padding = 10;
        this.setPadding(padding, padding, padding, padding);

        // Only construction inflates. The empty or full row chosen here stays for the card's life.
        CreateInsideLayout(true);
    }

    /**
     * Rebinds a recycled card without inflating. isEmpty should match the value given at
     * construction, because the view ids read later exist only in the full row's layout.
     */
    public void setData(pInternalTasksActivity.TaskData taskData, boolean isEmpty){
        mTaskData = taskData;
        mIsEmpty = isEmpty;

        CreateInsideLayout(false);
    }

    /**
     * Running has no case and falls through to the normal box, the same as Pending and Finished.
     * Only Error and Retriying get their own backgrounds.
     */
    protected int getBackgroundResource(cInternalQueueManager.ItemStatus status) {
        switch (status) {
            case Pending:
                return R.drawable.background_item_normal_box;
            case Error:
                return R.drawable.background_item_error_box;
            case Retriying:
                return R.drawable.background_item_retriying_box;
            case Finished:
                return R.drawable.background_item_normal_box;
        }

        return R.drawable.background_item_normal_box;
    }

    /**
     * Returns the ARGB fill for the round status badge. Running has no case and gets the fallback
     * value after the switch.
     */
    public static int getColor(cInternalQueueManager.ItemStatus status) {
        switch (status) {
            case Finished:
                return 0xFF66BB6A;
            case Pending:
                return 0xFF42A5F5;
            case Error:
                return 0xFFEF5350;
            case Retriying:
                return 0xFFFFCA28;
        }

        return 0xFFAB47BC;
    }

    /**
     * Has only a default branch, so every status gets the same opaque text color.
     */
    public static int getTextColor(cInternalQueueManager.ItemStatus status) {
        switch (status) {
            default:
                return 0xFFFFFFFF;
        }
    }

    /**
     * Returns the single character drawn inside the badge. Running shows "-", and a status outside
     * the listed cases shows a blank space.
     */
    public static String getInitials(cInternalQueueManager.ItemStatus status) {
        switch (status) {
            case Finished:
                return "F";
            case Pending:
                return "P";
            case Error:
                return "E";
            case Running:
                return "-";
            case Retriying:
                return "R";
        }

        return " ";
    }

    /**
     * Returns a localized status label, or "?" for a status not listed here.
     */
    public static String getStatusName(cInternalQueueManager.ItemStatus status) {
        switch (status) {
            case Finished:
                return cCommon.getLanguageString("TASK_STATUS_FINISHED");
            case Pending:
                return cCommon.getLanguageString("TASK_STATUS_PENDING");
            case Error:
                return cCommon.getLanguageString("TASK_STATUS_ERROR");
            case Running:
                return cCommon.getLanguageString("TASK_STATUS_RUNNING");
            case Retriying:
                return cCommon.getLanguageString("TASK_STATUS_RETRYING");
        }

        return "?";
    }

    /**
     * isCreate is true only from the constructor. The field filling below runs on every call, and
     * an empty card skips it entirely.
     */
    protected void CreateInsideLayout(boolean isCreate) {
        View v;

        if (isCreate) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            if (!mIsEmpty) {
                // With no parent passed, the root's XML layout params are not applied, so explicit
                // full-width, wrap-height params are set before addView.
                v = inflater.inflate(R.layout.cloud_taskitem, null, false);
                v.setLayoutParams(new RelativeLayout.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                addView(v);
            } else {
                v = inflater.inflate(R.layout.cloud_taskitem_empty, null, false);
                v.setLayoutParams(new RelativeLayout.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                addView(v);
            }
        }

        if (!mIsEmpty) {

            // Reset on every bind so a recycled card never keeps the previous task's background.
            setBackgroundResource(getBackgroundResource(mTaskData.Status));

            // Status image.
            imageStatus = (ImageView) findViewById(R.id.statusImage);

            // Draws a round badge with the status initial in bold. The 20 dp font size is
            // converted to pixels first, so the text scales with screen density.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .useFont(cMain.tf_Bold)
                    .fontSize(pBasics.dpToPx(psCommon.context, 20))
                    .textColor(cInternalTaskCard.getTextColor(mTaskData.Status))
                    .bold()
                    .endConfig()
                    .buildRound(cInternalTaskCard.getInitials(mTaskData.Status), cInternalTaskCard.getColor(mTaskData.Status));
            imageStatus.setImageDrawable(drawable);

            // Class name.
            textClass = (TextView) findViewById(R.id.text_class);
            // Class names are localized through a "KIND_"-prefixed key, for example Class X is
            // looked up as "KIND_X".
            textClass.setText(psCommon.getMasterLanguageString("KIND_" + mTaskData.Class));

            // Description.
            textDescription = (TextView) findViewById(R.id.text_description);
            textDescription.setText(mTaskData.Description);

            // Text error.
            textError = (TextView) findViewById(R.id.text_error);
            layoutError = (LinearLayout) findViewById(R.id.layout_Error);
            // The error panel shows only for Error and Retriying. If LastError is null or empty it
            // falls back to a generic unknown-error string.
            if (mTaskData.Status == cInternalQueueManager.ItemStatus.Error || mTaskData.Status == cInternalQueueManager.ItemStatus.Retriying) {
                layoutError.setVisibility(View.VISIBLE);
                if (pBasics.isNotNullAndEmpty(mTaskData.LastError))
                    textError.setText(mTaskData.LastError);
                else
                    textError.setText(psCommon.getMasterLanguageString("ERROR_DESCONOCIDO"));
            } else {
                // Hiding the panel is not enough on a recycled card, so the old error text is
                // cleared too.
                layoutError.setVisibility(View.GONE);
                textError.setText("");
            }

            // Number of retries.
            textRetries = (TextView) findViewById(R.id.text_retries);
            // INVISIBLE rather than GONE keeps the right-hand area's space, so rows with and
            // without retries line up.
            if (mTaskData.NumRetries <= 0) {
                findViewById(R.id.ll_right).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.ll_right).setVisibility(View.VISIBLE);
                // Counts from 1 to 99 print as whole numbers (7 becomes "7"), and anything above
                // prints "+99", so a count of 150 shows "+99".
                if (mTaskData.NumRetries <= 99) {
                    DecimalFormat decimalFormat = new DecimalFormat("0");
                    String s = decimalFormat.format(mTaskData.NumRetries);
                    textRetries.setText(s);
                } else {
                    textRetries.setText("+99");
                }
            }

            // Date insert.
            textDateInsert = (TextView) findViewById(R.id.text_dateinsert);
            // Both branches print the creation date and time. Only the label key differs between
            // large screens and the _LITE variant.
            if (pBasics.isPlus8Inch())
                textDateInsert.setText(psCommon.getMasterLanguageString("FECHA_TASK_IN") + ": " + pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(mTaskData.CreationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(mTaskData.CreationDate)));
            else
                textDateInsert.setText(psCommon.getMasterLanguageString("FECHA_TASK_IN_LITE") + ": " + pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(mTaskData.CreationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(mTaskData.CreationDate)));

            // Date next.
            textDateNext = (TextView) findViewById(R.id.text_datenext);
            // Chooses what the second date line says from the status. Pending and Retriying show
            // the next run or an "immediate" label, Running shows a processing label, and Finished
            // and Error show FinalizationDate under different labels.
            switch (mTaskData.Status) {
                case Pending:
                case Retriying:
                    String s;
                    // An empty NextExecutionDate means no scheduled time, so the immediate-run
                    // label is used instead of a formatted date.
                    if (pBasics.isNotNullAndEmpty(mTaskData.NextExecutionDate))
                        s = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(mTaskData.NextExecutionDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(mTaskData.NextExecutionDate));
                    else
                        s = psCommon.getMasterLanguageString("INMEDITATO");
                    if (pBasics.isPlus8Inch())
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_FECHA_NEXT") + ": " + s);
                    else
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_FECHA_NEXT_LITE") + ": " + s);
                    break;
                case Running:
                    if (pBasics.isPlus8Inch())
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_PROCESANDO"));
                    else
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_PROCESANDO_LITE"));
                    break;
                case Finished:
                    // `s` is declared in the Pending case, but its scope covers the whole switch,
                    // so it is reassigned here before use.
                    s = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(mTaskData.FinalizationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(mTaskData.FinalizationDate));
                    if (pBasics.isPlus8Inch())
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_FECHA_FIN") + ": " + s);
                    else
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_FECHA_FIN_LITE") + ": " + s);
                    break;
                case Error:
                    s = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(mTaskData.FinalizationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(mTaskData.FinalizationDate));
                    if (pBasics.isPlus8Inch())
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_FECHA_ERROR") + ": " + s);
                    else
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_FECHA_ERROR_LITE") + ": " + s);
                    break;
            }
        }
    }

    // Interface methods.
    public interface iActionsCallback {
        public void onCreateAction();

        public void onExitAction();
    }
}
