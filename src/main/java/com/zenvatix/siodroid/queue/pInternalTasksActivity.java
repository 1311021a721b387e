/*
 * Lists the internal queue tasks stored in the t0_InternalTasks table of the "main" connection,
 * shows each as a swipeable card, and offers per-task actions. GetTasks runs one query per status
 * group, turns each row into a TaskData through createTaskData, and stores them in mTasksData.
 * TasksAdapter reads that same list by reference, and the list view reports positions into it to
 * the row and swipe-menu listeners. Those listeners open a detail popup, retry a task now, or
 * delete it. The adapter's view type for a row decides which swipe buttons the creator builds, so
 * the creator, the menu click switch and getItemViewType must agree on button order.
 * Pull-to-refresh clears the list and reloads everything from the database.
 */
package com.zenvatix.siodroid.queue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cSioSwipeRefresh;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.fiscalization.signatures.cSignatureSkeleton;
import com.zenvatix.siodroid.queue.components.cInternalTaskCard;
import com.zenvatix.siodroid.queue.structs.cAbonoObject;
import com.zenvatix.siodroid.queue.structs.cTicketObject;
import com.zenvatix.siodroid.queue.system.cInternalQueueManager;
import com.zenvatix.siodroid.queue.system.cInternalQueuePersistence;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity that owns the task list; every GetTasks call replaces mTasksData with a new list and
 * binds a new adapter to it, so a reference to the previous list goes stale after a refresh.
 */
public class pInternalTasksActivity extends cSiodroidActivity {

    private static final String TAG = "pInternalTasksActivity";
    /**
     * log() writes to Logcat only while this flag is true.
     */
    private static final Boolean isDebugging = true;

    private final Context mContext = this;

    SwipeMenuListView mTasksList;
    TasksAdapter mTasksAdapter;
    cSioSwipeRefresh mSwipeRefreshLayout;

    /**
     * Rows shown by the adapter, in the same order as list positions, so the position passed to
     * click and menu listeners indexes straight into it; when the database has no matching rows it
     * holds a single placeholder whose emptyList is true.
     */
    ArrayList<TaskData> mTasksData;

    private void log(String info) {
        if (isDebugging) {
            Log.d(TAG, info);
        }
    }

    /**
     * Hides and colours the status bar before the content view exists, then builds the screen
     * through the overridable creation step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideStatusBar();
        setStatusBarColor(R.color.colorLoginMail);
        continueCreationSequence();
    }

    /**
     * Protected step between window setup and view building; here it only builds the view.
     */
    protected void continueCreationSequence() {
        initializeView();
    }

    /**
     * Inflates the layout and wires the exit confirmation, swipe menu, refresh and row listeners,
     * then loads tasks. GetTasks must run last because it uses mSwipeRefreshLayout and mTasksList,
     * which are only assigned above.
     */
    protected void initializeView() {
        setContentView(R.layout.queue_activity_tasks);

        ImageView image_logotipo = (ImageView) findViewById(R.id.imageLogotipo);
        Drawable sioCloudLogo = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "logo_siocloud_test", "");
        image_logotipo.setImageDrawable(sioCloudLogo);

        View button_salir = findViewById(R.id.button_exit);
        button_salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pedimos confirmación antes de salir
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.QUESTION_EXIT_TASKS), pInternalTasksActivity.this, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object target, pQuestion.DialogResult result) {
                        // Only an OK answer closes the screen; any other result leaves it open.
                        if (result == pQuestion.DialogResult.OK) {
                            pInternalTasksActivity.this.finish();
                        }
                    }
                });
            }
        });

        final LinearLayout layout = (LinearLayout) findViewById(R.id.layout_body);

        /**
         * SWIPE MENU INITIALIZATION
         * **/
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Called once per adapter view type. Type 0 gets open, run and delete at indexes 0, 1
            // and 2. Type 1 gets open and delete at indexes 0 and 1. Type 2, used for the
            // placeholder and unmatched statuses, gets no buttons, so swiping it offers nothing.
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                if (menu.getViewType() == 0 || menu.getViewType() == 1) {
                    SwipeMenuItem openItem = new SwipeMenuItem(
                            getApplicationContext());
                    // set item background
                    openItem.setBackground(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "taskeditbackground", ""));
                    // set item width
                    openItem.setWidth(pBasics.dpToPx(pInternalTasksActivity.this, 60));
                    // set item title
                    openItem.setTitle(cCommon.getLanguageString(R.string.TASK_OPEN));
                    // set item title fontsize
                    openItem.setTitleSize(10);
                    // set item title font color
                    openItem.setTitleColor(Color.WHITE);
                    // set a icon
                    openItem.setIcon(R.drawable.ict_magnify);
                    // add to menu
                    menu.addMenuItem(openItem);
                }

                // create "run" item
                if (menu.getViewType() == 0) {
                    // Run is added only for type 0, so finished tasks (type 1) cannot be re-run
                    // from the list.
                    SwipeMenuItem openItem = new SwipeMenuItem(
                            getApplicationContext());
                    // set item background
                    openItem.setBackground(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "taskrunbackground", ""));
                    // set item width
                    openItem.setWidth(pBasics.dpToPx(pInternalTasksActivity.this, 60));
                    // set item title
                    openItem.setTitle(cCommon.getLanguageString(R.string.TASK_RUN));
                    // set item title fontsize
                    openItem.setTitleSize(10);
                    // set item title font color
                    openItem.setTitleColor(Color.WHITE);
                    // set a icon
                    openItem.setIcon(R.drawable.ict_clock_fast);
                    // add to menu
                    menu.addMenuItem(openItem);
                }

                // create "delete" item
                if (menu.getViewType() == 0 || menu.getViewType() == 1) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            getApplicationContext());
                    // set item background
                    deleteItem.setBackground(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "taskdeletebackground", ""));
                    // set item width
                    deleteItem.setWidth(pBasics.dpToPx(pInternalTasksActivity.this, 60));
                    // set item title
                    deleteItem.setTitle(cCommon.getLanguageString(R.string.TASK_DELETE));
                    // set item title fontsize
                    deleteItem.setTitleSize(10);
                    // set item title font color
                    deleteItem.setTitleColor(Color.WHITE);
                    // set a icon
                    deleteItem.setIcon(R.drawable.ict_delete);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            }
        };

        mSwipeRefreshLayout = (cSioSwipeRefresh) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture reloads the whole list from the database, discarding any local
                // edits made by runnowTask.
                doClearItemsAndRefresh();
            }
        });
        // Sequence of tasks

        mTasksList = (SwipeMenuListView) findViewById(R.id.taskslist);
        mTasksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Forwards the tapped task's Code; on the placeholder row Code is still the int
                // default 0.
                gotoSelectTask(mTasksData.get(position).Code);
            }
        });

        // set creator
        mTasksList.setMenuCreator(creator);

        // swipe direction and menu item click listener
        mTasksList.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // The index is the button's position inside the menu built for that row's view type, so
        // this switch mirrors the creator's order. Returning false closes the menu after the
        // action.
        mTasksList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Example: swiping a finished task gives type 1, and tapping its second button
                // gives index 1, which deletes instead of running. The same index under type 0
                // runs the task. Type 2 has no case because it has no buttons.
                switch (menu.getViewType()) {
                    case 0:
                        switch (index) {
                            case 0:
                                initiatePopupWindow(mTasksData.get(position));
                                break;
                            case 1:
                                runnowTask(mTasksData.get(position));
                                break;
                            case 2:
                                deleteTask(mTasksData.get(position));
                                break;
                        }
                        break;

                    case 1:
                        switch (index) {
                            case 0:
                                initiatePopupWindow(mTasksData.get(position));
                                break;
                            case 1:
                                deleteTask(mTasksData.get(position));
                                break;
                        }
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        GetTasks();
    }

    /**
     * Receives the Code of a tapped task; it has no effect in this class and, being protected, can
     * be overridden.
     */
    protected void gotoSelectTask(int idTask) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    /**
     * Null input is ignored. The persistence layer decides whether manual deletion is allowed. If
     * it is, the row is deleted by Code, and the same TaskData instance is removed from the shared
     * list; TaskData does not override equals, so removal matches by identity. If the last task is
     * deleted, the list stays empty without a placeholder until the next refresh.
     */
    protected void deleteTask(TaskData taskData) {
        if (taskData != null) {
            if (cInternalQueuePersistence.CanDeleteManually(taskData)) {
                cInternalQueuePersistence.DeleteTask(taskData.Code);
                mTasksData.remove(taskData);
                mTasksAdapter.notifyDataSetChanged();
                gsSioToast.ShowInformationToast(cCommon.getLanguageString(R.string.TASK_SUCCESS_DELETE));
            } else {
                gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.TASK_CANT_BE_DELETE));
            }
        }
    }

    /**
     * Asks the persistence layer to retry by Code, then mirrors the change on the local object.
     * NextExecutionDate becomes now in field format and Status becomes Pending, so the row redraws
     * without a reload. Pending maps to view type 0, so the full three-button menu remains.
     */
    protected void runnowTask(TaskData taskData) {
        if (taskData != null) {
            cInternalQueuePersistence.RetryNow(taskData.Code);
            taskData.NextExecutionDate = pBasics.getFieldFromDate(new Date());
            taskData.Status = cInternalQueueManager.ItemStatus.Pending;
            mTasksAdapter.notifyDataSetChanged();
            gsSioToast.ShowInformationToast(cCommon.getLanguageString(R.string.TASK_SUCCESS_RUNNOW));
        }
    }

    /**
     * Puts the decor view in fullscreen mode, which hides the status bar.
     */
    public void HideStatusBar() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * color is a colour resource id resolved through ContextCompat. Before Lollipop nothing
     * changes. The system-bar-backgrounds flag is needed for setStatusBarColor to have an effect.
     */
    public void setStatusBarColor(int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int myColor = ContextCompat.getColor(this, color);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(myColor);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs synchronously on the calling thread and builds a fresh list. Groups are appended in a
     * fixed status order: 'E', 'R', 'A', 'P', then 'F' together with an empty status. Within each
     * group rows are newest CreationDate first, then by Priority. Rows with any other Status value
     * are not loaded.
     */
    protected void GetTasks() {
        mTasksData = new ArrayList<>();
        mSwipeRefreshLayout.setRefreshing(true);
        if (true) {
            // Modo QUEUE
            gsGenericDataSource dsTask = new gsGenericDataSource(null);
            dsTask.setConnectionId("main");
            dsTask.setQuery("SELECT * FROM t0_InternalTasks where Status = 'E' order by CreationDate DESC, Priority");
            dsTask.ActivateDataConnection(true);
            // Checking the count first avoids moving to the first row of an empty result; the loop
            // then stops once the cursor is past the last row.
            if (dsTask.GetCursor().getCount() > 0) {
                dsTask.GetCursor().moveToFirst();
                while (!dsTask.GetCursor().getCursor().isAfterLast()) {
                    TaskData taskData = createTaskData(dsTask.GetCursor());
                    mTasksData.add(taskData);
                    dsTask.GetCursor().moveToNext();
                }
            }
            dsTask.CloseDataConnection();
            dsTask.Destroy();
            dsTask = null;

            dsTask = new gsGenericDataSource(null);
            dsTask.setConnectionId("main");
            dsTask.setQuery("SELECT * FROM t0_InternalTasks where Status = 'R' order by CreationDate DESC, Priority");
            dsTask.ActivateDataConnection(true);
            if (dsTask.GetCursor().getCount() > 0) {
                dsTask.GetCursor().moveToFirst();
                while (!dsTask.GetCursor().getCursor().isAfterLast()) {
                    TaskData taskData = createTaskData(dsTask.GetCursor());
                    mTasksData.add(taskData);
                    dsTask.GetCursor().moveToNext();
                }
            }
            dsTask.CloseDataConnection();
            dsTask.Destroy();
            dsTask = null;

            dsTask = new gsGenericDataSource(null);
            dsTask.setConnectionId("main");
            dsTask.setQuery("SELECT * FROM t0_InternalTasks where Status = 'A' order by CreationDate DESC, Priority");
            dsTask.ActivateDataConnection(true);
            if (dsTask.GetCursor().getCount() > 0) {
                dsTask.GetCursor().moveToFirst();
                while (!dsTask.GetCursor().getCursor().isAfterLast()) {
                    TaskData taskData = createTaskData(dsTask.GetCursor());
                    mTasksData.add(taskData);
                    dsTask.GetCursor().moveToNext();
                }
            }
            dsTask.CloseDataConnection();
            dsTask.Destroy();
            dsTask = null;

            dsTask = new gsGenericDataSource(null);
            dsTask.setConnectionId("main");
            dsTask.setQuery("SELECT * FROM t0_InternalTasks where Status = 'P' order by CreationDate DESC, Priority");
            dsTask.ActivateDataConnection(true);
            if (dsTask.GetCursor().getCount() > 0) {
                dsTask.GetCursor().moveToFirst();
                while (!dsTask.GetCursor().getCursor().isAfterLast()) {
                    TaskData taskData = createTaskData(dsTask.GetCursor());
                    mTasksData.add(taskData);
                    dsTask.GetCursor().moveToNext();
                }
            }
            dsTask.CloseDataConnection();
            dsTask.Destroy();
            dsTask = null;

            dsTask = new gsGenericDataSource(null);
            dsTask.setConnectionId("main");
            // This last group also takes rows whose Status is the empty string, so they appear
            // after the finished ones.
            dsTask.setQuery("SELECT * FROM t0_InternalTasks where (Status = 'F' or Status = '') order by CreationDate DESC, Priority");
            dsTask.ActivateDataConnection(true);
            if (dsTask.GetCursor().getCount() > 0) {
                dsTask.GetCursor().moveToFirst();
                while (!dsTask.GetCursor().getCursor().isAfterLast()) {
                    TaskData taskData = createTaskData(dsTask.GetCursor());
                    mTasksData.add(taskData);
                    dsTask.GetCursor().moveToNext();
                }
            }
            dsTask.CloseDataConnection();
            dsTask.Destroy();
            dsTask = null;
        }

        // An empty result gets one placeholder so the adapter can draw an empty-state card.
        // getItemViewType gives it type 2, which has no swipe buttons.
        if (mTasksData.size() == 0) {
            TaskData emptyItem = new TaskData();
            emptyItem.emptyList = true;
            mTasksData.add(emptyItem);
        }

        mSwipeRefreshLayout.setRefreshing(false);
        // A new adapter is bound on every load, so the list view always points at the list just
        // built.
        mTasksAdapter = new TasksAdapter(this, mTasksData);
        mTasksList.setAdapter(mTasksAdapter);
    }

    /**
     * Copies one cursor row by column name. The stored status text is mapped to ItemStatus by the
     * persistence layer. Dates stay as raw field strings and are only parsed when the popup
     * formats them. NumRetries is read as a float and boxed.
     */
    protected TaskData createTaskData(pCursor cursor) {
        TaskData toret = new TaskData();
        toret.Code = cursor.getInt("Code");
        toret.Class = cursor.getString("Class");
        toret.Status = cInternalQueuePersistence.GetItemStatusFromStatus(cursor.getString("Status"));
        toret.Description = cursor.getString("Description");
        toret.LastError = cursor.getString("LastError");
        toret.CreationDate = cursor.getString("CreationDate");
        toret.FinalizationDate = cursor.getString("FinalizationDate");
        toret.NextExecutionDate = cursor.getString("NextExecutionDate");
        toret.NumRetries = cursor.getFloat("NumRetries");
        toret.Data = cursor.getString("Data");
        return toret;
    }

    /**
     * Clears and redraws first so the old rows vanish, then reloads. Each step checks its field
     * for null before using it.
     */
    public void doClearItemsAndRefresh() {

        if (mTasksData != null)
            mTasksData.clear();
        if (mTasksAdapter != null)
            mTasksAdapter.notifyDataSetChanged();
        if (mTasksList != null)
            mTasksList.invalidate();
        GetTasks();
    }

    /**
     * Adapter that holds the tasks and creates the card views for the list view
     */
    public class TasksAdapter extends BaseAdapter {
        /**
         * Holds the activity's list by reference, not a copy, so edits to mTasksData appear after
         * notifyDataSetChanged.
         */
        private Context context;
        private ArrayList<TaskData> items;

        public TasksAdapter(Context context, ArrayList<TaskData> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        /**
         * The id is the row position, not the task Code.
         */
        public long getItemId(int i) {
            return i;
        }

        /**
         * A recycled card is rebound only when its empty-state flag matches the row. Otherwise a
         * new card is built, so a placeholder card is never reused for a real task or the reverse.
         * The cast holds because this method only ever creates cInternalTaskCard views.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                TaskData temp = items.get(position);
                convertView = new cInternalTaskCard(context, temp, temp.emptyList);
            } else {
                TaskData temp = items.get(position);
                if (!(temp.emptyList == ((cInternalTaskCard) convertView).mIsEmpty)) {
                    convertView = new cInternalTaskCard(context, temp, temp.emptyList);
                } else {
                    ((cInternalTaskCard) convertView).setData(temp, temp.emptyList);
                }
            }
            return convertView;
        }

        /**
         * Three types: 0 for tasks that still act, 1 for finished ones, 2 for the placeholder and
         * anything unmatched. The swipe list builds one menu layout per type, so this count must
         * cover every value getItemViewType returns.
         */
        @Override
        public int getViewTypeCount() {
            // menu type count
            return 3;
        }

        /**
         * Example: a Retriying task returns 0 and gets open, run and delete. A Finished task
         * returns 1 and gets open and delete. Any status not named in the switch reaches the final
         * return and gets 2, with no buttons.
         */
        @Override
        public int getItemViewType(int position) {
            if (items.get(position).emptyList) {
                return 2;
            } else {
                switch (items.get(position).Status) {
                    case Error:
                    case Pending:
                    case Unknown:
                    case Running:
                    case Retriying:
                        return 0;
                    case Finished:
                        return 1;
                }
            }
            return 2;
        }
    }

    /**
     * One task row as loaded by createTaskData and mutated locally by runnowTask. On the
     * placeholder every field keeps its default and only emptyList is set.
     */
    public static class TaskData {
        public int Code;
        public String Class;
        public cInternalQueueManager.ItemStatus Status;
        public String Description;
        public String LastError;
        public String CreationDate;
        public String FinalizationDate;
        public String NextExecutionDate;
        /**
         * Boxed; the popup unboxes it for its range checks.
         */
        public Float NumRetries;
        public String Data;
        boolean emptyList = false;
    }

    /**
     * Logs each touch and returns false, so no touch is consumed and the popup handles them
     * normally.
     */
    View.OnTouchListener customPopUpTouchListenr = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Log.d("POPUP", "Touch false");
            return false;
        }
    };

    /**
     * Holds the most recently opened popup so the close button can dismiss it; opening another
     * replaces the reference.
     */
    PopupWindow pw;

    /**
     * Builds and shows the detail popup for one task. It fills the fields from TaskData, sizes the
     * popup to the layout_center container and places it over that container. Everything runs
     * inside one try, so any exception only prints a stack trace and no popup appears.
     */
    private void initiatePopupWindow(final TaskData data) {

        try {
            //We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.cloud_taskitem_popup, null);

            // Pattern "0" prints whole numbers with no fraction digits: Code 42 gives "#42", and
            // NumRetries 3.0 gives "3".
            DecimalFormat decInt = new DecimalFormat("0");

            ((TextView) layout.findViewById(R.id.task_text_code)).setText("#" + decInt.format(data.Code));
            ((TextView) layout.findViewById(R.id.task_text_kind)).setText(psCommon.getMasterLanguageString("KIND_" + data.Class));
            ((TextView) layout.findViewById(R.id.task_text_description)).setText(data.Description);
            ((ImageView) layout.findViewById(R.id.task_image_status)).setImageDrawable(TextDrawable.builder().beginConfig()
                    .useFont(cMain.tf_Bold)
                    .fontSize(pBasics.dpToPx(psCommon.context, 20)) /* size in px */
                    .textColor(cInternalTaskCard.getTextColor(data.Status))
                    .bold()
                    .endConfig()
                    .buildRound(cInternalTaskCard.getInitials(data.Status), cInternalTaskCard.getColor(data.Status)
                    ));
            ((TextView) layout.findViewById(R.id.task_text_status)).setText(cInternalTaskCard.getStatusName(data.Status));

            LinearLayout editLayora = (LinearLayout) layout.findViewById(R.id.layout_error);
            TextView editLastError = (TextView) layout.findViewById(R.id.task_text_error);

            // The error panel shows only for Error and Retriying, with a generic unknown-error
            // text when LastError is empty. Every other status hides the panel with GONE and
            // clears its text.
            if (data.Status == cInternalQueueManager.ItemStatus.Error || data.Status == cInternalQueueManager.ItemStatus.Retriying) {
                editLayora.setVisibility(View.VISIBLE);
                if (pBasics.isNotNullAndEmpty(data.LastError))
                    editLastError.setText(data.LastError);
                else
                    editLastError.setText(psCommon.getMasterLanguageString("ERROR_DESCONOCIDO"));

            } else {
                editLayora.setVisibility(View.GONE);
                editLastError.setText("");
            }
            TextView editRetries = (TextView) layout.findViewById(R.id.task_text_retries);
            // Zero or fewer retries hides the block but keeps its space (INVISIBLE). Counts up to
            // 99 print as whole numbers, and anything higher is capped: 7.0 shows "7", while 150.0
            // shows "+99".
            if (data.NumRetries <= 0) {
                layout.findViewById(R.id.layout_retries).setVisibility(View.INVISIBLE);
            } else {
                layout.findViewById(R.id.layout_retries).setVisibility(View.VISIBLE);
                if (data.NumRetries <= 99)
                    editRetries.setText(decInt.format(data.NumRetries));
                else
                    editRetries.setText("+99");
            }
            TextView editDateIn = (TextView) layout.findViewById(R.id.task_text_datein);
            // Both branches build the same text: creation date as day-month-year, then hour and
            // minute, in the device culture.
            if (pBasics.isPlus8Inch()) {
                String cellinterede = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.CreationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.CreationDate));
                editDateIn.setText(cellinterede);
            } else {
                String cellinterede = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.CreationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.CreationDate));
                editDateIn.setText(cellinterede);
            }

            TextView editDateOutLabel = (TextView) layout.findViewById(R.id.task_text_dateout_label);
            TextView editDateOut = (TextView) layout.findViewById(R.id.task_text_dateout);
            // The second date depends on status. Error and Finished show FinalizationDate under
            // different labels. Pending and Retriying show NextExecutionDate, or the immediate
            // text when it is empty. Running shows a processing text. Any other status keeps
            // whatever the layout defines.
            switch (data.Status) {
                case Error:
                    String cellinterfde = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.FinalizationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.FinalizationDate));
                    editDateOutLabel.setText(psCommon.getMasterLanguageString("TASK_FECHA_ERROR"));
                    editDateOut.setText(cellinterfde);
                    break;
                case Finished:
                    String cellinterfs = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.FinalizationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.FinalizationDate));
                    editDateOutLabel.setText(psCommon.getMasterLanguageString("TASK_FECHA_FIN"));
                    editDateOut.setText(cellinterfs);
                    break;
                case Pending:
                case Retriying:
                    String cellinterfdfs = "";
                    if (pBasics.isNotNullAndEmpty(data.NextExecutionDate))
                        cellinterfdfs = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.NextExecutionDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.NextExecutionDate));
                    else
                        cellinterfdfs = psCommon.getMasterLanguageString("INMEDITATO");
                    editDateOutLabel.setText(psCommon.getMasterLanguageString("TASK_FECHA_NEXT"));
                    editDateOut.setText(cellinterfdfs);
                    break;
                case Running:
                    editDateOutLabel.setText(psCommon.getMasterLanguageString("TASK_FECHA_NEXT"));
                    editDateOut.setText(psCommon.getMasterLanguageString("TASK_PROCESANDO"));
                    break;
            }

            // The JSON button is shown and wired only for classes PERF and PERA. Otherwise its
            // visibility stays as the layout sets it.
            if (pBasics.isEquals("PERF", data.Class) || pBasics.isEquals("PERA", data.Class)) {
                ((Button) layout.findViewById(R.id.button_json)).setVisibility(View.VISIBLE);

                ((Button) layout.findViewById(R.id.button_json)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (data.Class) {
                            case "PERF":
                                // Data holds the task payload as JSON and is parsed into a ticket
                                // object that names the training flag, register and ticket number.
                                Gson gson = new GsonBuilder().create();
                                cTicketObject ticketobject = gson.fromJson(data.Data, cTicketObject.class);
                                // Leemos el ticket y se lo enviamos al firmado
                                sdTicket ticket = cTicket.getzTicket(ticketobject.Training).GetTicketByCodigo(ticketobject.Caja, ticketobject.Numticket);
                                if (ticket != null) {
                                    String cJSON = cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).preFiscalizeTicket(ticket);

                                    // Before Honeycomb the legacy text clipboard's setText is
                                    // used. From Honeycomb on, a plain-text ClipData labelled
                                    // "JSON" is set. Both use psCommon.context rather than this
                                    // activity.
                                    int sdk = android.os.Build.VERSION.SDK_INT;
                                    if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
                                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) psCommon.context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(cJSON);
                                    } else {
                                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) psCommon.context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        android.content.ClipData clip = android.content.ClipData.newPlainText("JSON", cJSON);
                                        clipboard.setPrimaryClip(clip);
                                    }

                                    gsSioToast.ShowInformationToast(psCommon.getMasterLanguageString("JSON_COPIADO_AL_PORTAPAPELES"));
                                }

                                break;
                            case "PERA":
                                // gson was declared in the PERF case; all cases share one switch
                                // block, so here it is only reassigned.
                                gson = new GsonBuilder().create();
                                cAbonoObject abonoobject = gson.fromJson(data.Data, cAbonoObject.class);
                                // Leemos el ticket y se lo enviamos al firmado
                                sdTicket ticketAbonado = cTicket.getzTicket(abonoobject.Training).GetTicketByCodigo(abonoobject.Caja, abonoobject.Numticket);
                                // A PERA task needs two tickets: one found by Caja and Numticket,
                                // the other by CajaAbonado and NumticketAbonado. Both must exist,
                                // or nothing is copied.
                                sdTicket ticketAbono = cTicket.getzTicket(abonoobject.Training).GetTicketByCodigo(abonoobject.CajaAbonado, abonoobject.NumticketAbonado);

                                if (ticketAbonado != null && ticketAbono != null) {
                                    String cJSON = cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).preFiscalizeAbono(ticketAbonado, ticketAbono);

                                    int sdk = android.os.Build.VERSION.SDK_INT;
                                    if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
                                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) psCommon.context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(cJSON);
                                    } else {
                                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) psCommon.context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        android.content.ClipData clip = android.content.ClipData.newPlainText("JSON", cJSON);
                                        clipboard.setPrimaryClip(clip);
                                    }

                                    gsSioToast.ShowInformationToast(psCommon.getMasterLanguageString("JSON_COPIADO_AL_PORTAPAPELES"));
                                }
                                break;
                        }
                    }
                });
            }

            Button close = (Button) layout.findViewById(R.id.button_exit);

            //Associate a clicklistener to an object if you want to perform an action on it. Here we're closing the popup
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismisses the popup currently held in pw.
                    pw.dismiss();
                }
            });

            // The popup takes the container's current size and on-screen position, so the
            // container must already be laid out; before layout its width and height are 0.
            RelativeLayout contenedor = (RelativeLayout) pInternalTasksActivity.this.findViewById(R.id.layout_center);
            final int width = contenedor.getWidth();
            final int height = contenedor.getHeight();

            int[] location = new int[2];
            contenedor.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            // The final true makes the popup focusable, so it takes input focus while shown.
            pw = new PopupWindow(layout, width, height, true);
            pw.setAnimationStyle(R.style.popupanimation);

            pw.setOutsideTouchable(true);
            pw.setTouchable(true);
            pw.setTouchInterceptor(customPopUpTouchListenr);
            pw.setBackgroundDrawable(null);
            pw.update();

            // With NO_GRAVITY, x and y are absolute screen coordinates, so the popup covers the
            // container exactly.
            pw.showAtLocation(contenedor, Gravity.NO_GRAVITY, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
