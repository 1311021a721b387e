/*
 * Renders one queued sync task as a list card whose look is driven by its status. That status sets
 * the background box, coloured letter badge, error panel and a second date line, alongside the
 * class label, description, retry count and insertion date. The static helpers map each queue
 * status to a colour, letter and localized name and need no card instance. The constructor
 * inflates either the full or the empty layout once, and setData rebinds into it. Because views
 * are reused, the conditional panels get both their visibility and their text on each bind.
 */
package com.zenvatix.siodroid.cloud.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.sync.cQueueManager;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cloud.pSiocloudTasksActivity;

import java.text.DecimalFormat;

public class cTaskCard extends LinearLayout {
    //BINDED COMPONENTS

    TextView textClass;
    ImageView imageStatus;
    TextView textDescription;
    TextView textError;
    LinearLayout layoutError;
    TextView textRetries;
    TextView textDateInsert;
    TextView textDateNext;

    //EVENTS

    public interface iActionsCallback {
        void onCreateAction();

        void onExitAction();
    }

    private iActionsCallback mActionsCallback;

    public void setActionsCallback(iActionsCallback callback) {
        this.mActionsCallback = callback;
    }

    //DATA

    pSiocloudTasksActivity.TaskData mTaskData;

    public boolean mIsEmpty;

    /**
     * Fills the list width, wraps its height, pads 10 raw pixels per side, then inflates and binds
     * once.
     */
    public cTaskCard(Context context, pSiocloudTasksActivity.TaskData taskData, boolean isempty) {
        super(context);

        this.mTaskData = taskData;
        this.mIsEmpty = isempty;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        this.setPadding(10, 10, 10, 10);

        CreateInsideLayout(true);
    }

    /**
     * Rebinds into the views inflated by the constructor; the isempty flag given here does not
     * swap the layout.
     */
    public void setData(pSiocloudTasksActivity.TaskData taskData, boolean isempty) {
        this.mTaskData = taskData;
        this.mIsEmpty = isempty;
        CreateInsideLayout(false);
    }

    /**
     * Only Error and Retriying get their own box; Running, Finished, Pending and any other status
     * share the normal one. Like the other status switches here, a null status throws
     * NullPointerException.
     */
    protected int getBackgroundResource(cQueueManager.ItemStatus status) {
        switch (status) {
            case Running:
                return R.drawable.background_item_normal_box;
            case Finished:
                return R.drawable.background_item_normal_box;
            case Pending:
                return R.drawable.background_item_normal_box;
            case Error:
                return R.drawable.background_item_error_box;
            case Retriying:
                return R.drawable.background_item_retriying_box;
            default:
                return R.drawable.background_item_normal_box;
        }
    }

    /**
     * Opaque ARGB badge colours, one per status; an unknown status reuses the Running value.
     */
    public static int getColor(cQueueManager.ItemStatus status) {
        switch (status) {
            case Running:
                return 0xFFAB47BC;
            case Finished:
                return 0xFF66BB6A;
            case Pending:
                return 0xFF42A5F5;
            case Error:
                return 0xFFEF5350;
            case Retriying:
                return 0xFFFFCA28;
            default:
                return 0xFFAB47BC;
        }
    }

    /**
     * Every status, including unknown ones, maps to opaque white, so badge text is white on every
     * badge.
     */
    public static int getTextColor(cQueueManager.ItemStatus status) {
        switch (status) {
            case Running:
                return 0xFFFFFFFF;
            case Finished:
                return 0xFFFFFFFF;
            case Pending:
                return 0xFFFFFFFF;
            case Error:
                return 0xFFFFFFFF;
            case Retriying:
                return 0xFFFFFFFF;
            default:
                return 0xFFFFFFFF;
        }
    }

    /**
     * One-character badge text; Running shows "-" and an unknown status a blank space.
     */
    public static String getInitials(cQueueManager.ItemStatus status) {
        switch (status) {
            case Running:
                return "-";
            case Finished:
                return "F";
            case Pending:
                return "P";
            case Error:
                return "E";
            case Retriying:
                return "R";
            default:
                return " ";
        }
    }

    /**
     * Localized status name read by key; an unknown status returns "?" without any lookup.
     */
    public static String getStatusName(cQueueManager.ItemStatus status) {
        switch (status) {
            case Running:
                return cCommon.getLanguageString("TASK_STATUS_RUNNING");
            case Finished:
                return cCommon.getLanguageString("TASK_STATUS_FINISHED");
            case Pending:
                return cCommon.getLanguageString("TASK_STATUS_PENDING");
            case Error:
                return cCommon.getLanguageString("TASK_STATUS_ERROR");
            case Retriying:
                return cCommon.getLanguageString("TASK_STATUS_RETRYING");
            default:
                return "?";
        }
    }

    protected void CreateInsideLayout(boolean doinflate) {
        if (doinflate) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (!mIsEmpty) {
                View mainportrait = inflater.inflate(R.layout.cloud_taskitem, null, false);
                RelativeLayout.LayoutParams paramsportrait = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mainportrait.setLayoutParams(paramsportrait);
                this.addView(mainportrait);
            } else {
                View mainportrait = inflater.inflate(R.layout.cloud_taskitem_empty, null, false);
                RelativeLayout.LayoutParams paramsportrait = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mainportrait.setLayoutParams(paramsportrait);
                this.addView(mainportrait);
            }
        }

        //BIND MAIN COMPONENTS

        if (!mIsEmpty) {
            // Only a full card is bound; the background follows the status on every bind, so a
            // recycled card does not keep the previous task's box.
            this.setBackgroundResource(getBackgroundResource(mTaskData.Status));

            this.imageStatus = (ImageView) findViewById(R.id.statusImage);

            // The badge draws the status letter in bold at 20 dp converted to pixels, in the
            // status text colour on the status colour.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .useFont(cMain.tf_Bold)
                    .fontSize(pBasics.dpToPx(psCommon.context, 20))
                    .textColor(getTextColor(mTaskData.Status))
                    .bold()
                    .endConfig()
                    .buildRound(getInitials(mTaskData.Status), getColor(mTaskData.Status));

            this.imageStatus.setImageDrawable(drawable);

            this.textClass = (TextView) findViewById(R.id.text_class);
            // The class label is read with key "KIND_" plus the task's class, so a class value of
            // "X" reads key "KIND_X".
            this.textClass.setText(psCommon.getMasterLanguageString("KIND_"+mTaskData.Class));

            this.textDescription = (TextView) findViewById(R.id.text_description);
            this.textDescription.setText(mTaskData.Description);

            this.textError = (TextView) findViewById(R.id.text_error);
            this.layoutError = (LinearLayout) findViewById(R.id.layout_Error);

            // The error panel is shown for Error and Retriying only, and an empty LastError falls
            // back to the localized unknown-error text. For other statuses the panel is GONE,
            // taking no space, and its text is cleared so nothing from an earlier bind remains.
            if (mTaskData.Status == cQueueManager.ItemStatus.Error || mTaskData.Status == cQueueManager.ItemStatus.Retriying) {
                this.layoutError.setVisibility(View.VISIBLE);

                if (pBasics.isNotNullAndEmpty(mTaskData.LastError)) {
                    this.textError.setText(mTaskData.LastError);
                } else {
                    this.textError.setText(psCommon.getMasterLanguageString("ERROR_DESCONOCIDO"));
                }
            } else {
                this.layoutError.setVisibility(View.GONE);

                this.textError.setText("");
            }

            this.textRetries = (TextView) findViewById(R.id.text_retries);

            // Zero or negative retries hide the right-hand panel with INVISIBLE, which keeps its
            // space so the row does not shift. Counts from 1 to 99 are shown as whole numbers, so
            // 7 shows "7"; 100 or more shows "+99".
            if (mTaskData.NumRetries <= 0) {
                findViewById(R.id.ll_right).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.ll_right).setVisibility(View.VISIBLE);

                if (mTaskData.NumRetries <= 99) {
                    DecimalFormat df = new DecimalFormat("0");

                    this.textRetries.setText(df.format(mTaskData.NumRetries));
                } else {
                    this.textRetries.setText("+99");
                }

            }

            this.textDateInsert = (TextView) findViewById(R.id.text_dateinsert);

            // Larger screens use the full label key and smaller ones the _LITE key; both show the
            // creation date and time through the culture-aware helpers.
            if (pBasics.isPlus8Inch()) {
                textDateInsert.setText(psCommon.getMasterLanguageString("FECHA_TASK_IN") + ": " +
                        pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(mTaskData.CreationDate)) +
                        " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(mTaskData.CreationDate)));
            } else {
                textDateInsert.setText(psCommon.getMasterLanguageString("FECHA_TASK_IN_LITE") + ": " +
                        pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(mTaskData.CreationDate)) +
                        " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(mTaskData.CreationDate)));
            }

            this.textDateNext = (TextView) findViewById(R.id.text_datenext);

            // The second date line depends on status: finish time for Finished, and failure time
            // for Error (also read from FinalizationDate). Running shows a processing label, while
            // Pending and Retriying show the next run. A status outside these five leaves the line
            // with whatever text it had.
            switch (mTaskData.Status) {
                case Finished:
                    String date_finish = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(mTaskData.FinalizationDate))
                            + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(mTaskData.FinalizationDate));

                    if (pBasics.isPlus8Inch()) {
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_FECHA_FIN") + ": " + date_finish);
                    } else {
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_FECHA_FIN_LITE") + ": " + date_finish);
                    }

                    break;
                case Error:
                    String date_error = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(mTaskData.FinalizationDate))
                            + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(mTaskData.FinalizationDate));

                    if (pBasics.isPlus8Inch()) {
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_FECHA_ERROR") + ": " + date_error);
                    } else {
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_FECHA_ERROR_LITE") + ": " + date_error);
                    }

                    break;
                case Running:
                    if (pBasics.isPlus8Inch()) {
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_PROCESANDO"));
                    } else {
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_PROCESANDO_LITE"));
                    }

                    break;
                case Pending:
                case Retriying:
                    // Without a NextExecutionDate the line shows the localized immediate label
                    // instead of a date.
                    String date_next = psCommon.getMasterLanguageString("INMEDITATO");

                    if (pBasics.isNotNullAndEmpty(mTaskData.NextExecutionDate)) {
                        date_next = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(mTaskData.NextExecutionDate))
                                + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(mTaskData.NextExecutionDate));
                    }

                    if (pBasics.isPlus8Inch()) {
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_FECHA_NEXT") + ": " + date_next);
                    } else {
                        textDateNext.setText(psCommon.getMasterLanguageString("TASK_FECHA_NEXT_LITE") + ": " + date_next);
                    }

                    break;
            }
        }
    }
}
