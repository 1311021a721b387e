/*
 * Lists the sync-queue tasks stored in table t0_Tasks as a swipeable card list, behind a welcome
 * screen that is shown once. onCreate hides and colours the status bar, then
 * continueCreationSequence either launches the welcome activity for a result or builds the screen.
 * When the welcome returns OK, onActivityResult re-enters that sequence. initializeView wires the
 * header, the buttons, the all/errors switch, pull-to-refresh and the per-row swipe menus, then
 * loads the list. GetTasks rebuilds mTasksData from one query per status group and installs a new
 * TasksAdapter over it. Swipe actions change the queue through cQueuePersistence and patch the
 * same list in place, and a popup over the centre layout shows one task's detail.
 */
package com.zenvatix.siodroid.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cSioSwipeRefresh;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.sync.cQueueManager;
import com.zenvatix.siocloud.commons.sync.cQueuePersistence;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.cloud.components.cProfileInfo;
import com.zenvatix.siodroid.cloud.components.cTaskCard;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity de siocloud que muestra las tareas de la cola de sincronización
 * Incluye el email de usuario y la empresa/tienda seleccionada
 */
public class pSiocloudTasksActivity extends cSiodroidActivity {
    /**
     * Tag for every debug line written by log().
     */
    private static final String TAG = "pSiocloudTasksActivity";
    /**
     * log() writes to Log.d only while this flag is true.
     */
    private final static Boolean isDebugging = true;
    private final Context mContext = this;

    /**
     * The spinner is switched on and off around each GetTasks load, so GetTasks can only run after
     * initializeView has found this view.
     */
    cSioSwipeRefresh mSwipeRefreshLayout;
    /**
     * Checked means all statuses and unchecked means errors and retries only. The delete-finished
     * button and pull-to-refresh read its state so that their reload keeps the same filter.
     */
    Switch switchButton;
    /**
     * Row positions reported by this list index mTasksData directly, so the adapter must always
     * wrap that same list.
     */
    SwipeMenuListView mTasksList;

    /**
     * Debug logging helper gated by isDebugging.
     */
    private void log(String text) {
        if (isDebugging) Log.d(TAG, text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the fullscreen flag on the decor view, then colours the status bar on Lollipop and
        // newer devices.
        HideStatusBar();
        setStatusBarColor(R.color.colorLoginMail);

        // No content view is set before this call. It is set later, either here or after the
        // welcome screen returns.
        continueCreationSequence();
    }

    /**
     * If the welcome screen has not been flagged as shown, this starts it and returns without a
     * content view. Otherwise it builds the task screen. onActivityResult calls it again once the
     * welcome returns OK, and by then the flag is set, so the second pass builds the view.
     */
    protected void continueCreationSequence() {
        // Si tenemos que mostrarla pedimos la ventana de Welcome
        if (!cCloudCommon.IsWelcomeShowed()) {
            // Aun no la hemos mostrado llamamos al activity de bienvenida
            Intent welcomeFrag = new Intent(this, pWelcomeActivity.class);
            // The request code lets onActivityResult recognise the welcome's answer.
            this.startActivityForResult(welcomeFrag, CommonVariables.ACTIVITY_WELCOME);
        } else
            initializeView();
    }

    /**
     * Builds the whole screen and ends by loading every task with GetTasks(true).
     */
    protected void initializeView() {
        // Inflate container view
        setContentView(R.layout.cloud_activity_tasks);

        findViewById(R.id.layoutLogin).setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "colorLoginMail", ""));

        // Ancho del logo para FACTORYPOS MARKET
        switch (psCommon.currentPragma.PRAGMAKIND) {
            // Both market kinds widen the logo to the header-logo dimension. Every other kind
            // keeps the width from the layout.
            case factorypos_market: {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) findViewById(R.id.imageLogotipo).getLayoutParams();
                rlp.width = (int) psCommon.context.getResources().getDimension(R.dimen.LOGO_FACTORYPOSCLOUD_HEADER_WIDTH);
                findViewById(R.id.imageLogotipo).setLayoutParams(rlp);
                break;
            }
            case factorypos_cashr_market: {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) findViewById(R.id.imageLogotipo).getLayoutParams();
                rlp.width = (int) psCommon.context.getResources().getDimension(R.dimen.LOGO_FACTORYPOSCLOUD_HEADER_WIDTH);
                findViewById(R.id.imageLogotipo).setLayoutParams(rlp);
                break;
            }
            default:
                break;
        }

        Drawable logoSiocloud = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "logo_siocloud_test", "");
        ((ImageView) findViewById(R.id.imageLogotipo)).setImageDrawable(logoSiocloud);

        // Trato la información a mostrar del usuario y la tienda seleccionado
        adjustHeaderInfo();

        // Exit asks for confirmation first.
        findViewById(R.id.button_exit).setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "btn_siodroid_pill_accent", ""));
        findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes only on an OK result. Any other result leaves the screen
                // open.
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.QUESTION_EXIT_TASKS), pSiocloudTasksActivity.this, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object control, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK)
                            pSiocloudTasksActivity.this.finish();
                    }
                });
            }
        });

        // FILTRO ERRORES / TODO
        switchButton = ((Switch) findViewById(R.id.switch_tasks));
        // The switch is checked before its listener is attached, so this call does not trigger a
        // load before mTasksList has been found. It also matches the GetTasks(true) call at the
        // end of this method.
        switchButton.setChecked(true);
        switchButton.setText(cCommon.getLanguageString(R.string.TASKS_ALL));
        // Each toggle updates the label and reloads the whole list with the matching filter.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switchButton.setText(cCommon.getLanguageString(R.string.TASKS_ALL));
                    GetTasks(true);
                } else {
                    switchButton.setText(cCommon.getLanguageString(R.string.TASKS_ERRORS));
                    GetTasks(false);
                }
            }
        });

        // BOTON BORRAR FINALIZADAS
        Button fb_delete = ((Button) findViewById(R.id.button_delete_finished));
        // Deletes finished tasks after confirmation.
        fb_delete.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "btn_siodroid_pill_accent", ""));
        // Removing the transformation method drops any automatic text change, such as all caps, so
        // the label shows as written.
        fb_delete.setTransformationMethod(null);
        fb_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.QUESTION_DELETE_FINISHED_TASKS), pSiocloudTasksActivity.this, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object control, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            // Clears the finished elements from the persisted queue, then reloads
                            // the list with the current switch filter so the rows match the table.
                            cQueuePersistence.ClearQueuePersistenceFinishedElements();
                            GetTasks(switchButton.isChecked());
                        }
                    }
                });
            }
        });

        // The current body layout
        LinearLayout layoutBody = (LinearLayout) findViewById(R.id.layout_body);

        // Swipe refresh
        this.mSwipeRefreshLayout = (cSioSwipeRefresh) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh empties the current list and reloads it through doClearItemsAndRefresh.
        this.mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        doClearItemsAndRefresh();
                    }
                }
        );

        // SwipeMenu
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Builds a swipe menu per view type as returned by getItemViewType. Type 0 gets open,
            // run and delete at indexes 0, 1 and 2. Type 1 gets open and delete at indexes 0 and
            // 1. Type 2 gets no items. These indexes must stay in step with onMenuItemClick.
            @Override
            public void create(SwipeMenu menu) {
                // Open is added for types 0 and 1 and is always index 0 when present.
                if (menu.getViewType() == 0 || menu.getViewType() == 1) {
                    // Each item is 60 dp wide with a 10-size white title and an icon.
                    SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
                    editItem.setBackground(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "taskeditbackground", ""));
                    // set item width
                    editItem.setWidth(pBasics.dpToPx(pSiocloudTasksActivity.this, 60));
                    // set item title
                    editItem.setTitle(cCommon.getLanguageString(R.string.TASK_OPEN));
                    editItem.setTitleSize(10);
                    editItem.setTitleColor(Color.WHITE);
                    // set item icon
                    editItem.setIcon(R.drawable.ict_magnify);
                    // add to menu
                    menu.addMenuItem(editItem);
                }

                // create "run now" item
                if (menu.getViewType() == 0) {
                    SwipeMenuItem runnowItem = new SwipeMenuItem(getApplicationContext());
                    runnowItem.setBackground(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "taskrunbackground", ""));
                    // set item width
                    runnowItem.setWidth(pBasics.dpToPx(pSiocloudTasksActivity.this, 60));
                    // set item title
                    runnowItem.setTitle(cCommon.getLanguageString(R.string.TASK_RUN));
                    runnowItem.setTitleSize(10);
                    runnowItem.setTitleColor(Color.WHITE);
                    // set item icon
                    runnowItem.setIcon(R.drawable.ict_clock_fast);
                    // add to menu
                    menu.addMenuItem(runnowItem);
                }

                // create "delete" item
                if (menu.getViewType() == 0 || menu.getViewType() == 1) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                    deleteItem.setBackground(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "taskdeletebackground", ""));
                    // set item width
                    deleteItem.setWidth(pBasics.dpToPx(pSiocloudTasksActivity.this, 60));
                    // set item title
                    deleteItem.setTitle(cCommon.getLanguageString(R.string.TASK_DELETE));
                    deleteItem.setTitleSize(10);
                    deleteItem.setTitleColor(Color.WHITE);
                    // set item icon
                    deleteItem.setIcon(R.drawable.ict_delete);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            }
        };

        mTasksList = (SwipeMenuListView) findViewById(R.id.taskslist);
        // A tap passes the row's task Code. The empty placeholder row never has Code set, so it
        // passes 0.
        mTasksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long l) {
                gotoSelectTask(mTasksData.get(position).Code);
            }
        });
        mTasksList.setMenuCreator(creator);
        // Rows are swiped to the left to reveal their menu.
        mTasksList.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // listener item click event
        mTasksList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            // Maps the pair of view type and item index back to an action, mirroring the creator.
            // For example, a Finished row is type 1, so index 1 means delete rather than run.
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // A placeholder row is type 2 and has no menu, so no case is needed for it.
                switch (menu.getViewType()) {
                    case 0:
                        switch (index) {
                            case 0:
                                // view
                                initiatePopupWindow(mTasksData.get(position));
                                break;
                            // Index 1 on a type 0 row is run-now.
                            case 1:
                                // run now
                                runnowTask(mTasksData.get(position));
                                break;
                            // Index 2 exists only on type 0 rows.
                            case 2:
                                // delete
                                deleteTask(mTasksData.get(position));
                                break;
                        }
                        break;
                    case 1:
                        switch (index) {
                            case 0:
                                // view
                                initiatePopupWindow(mTasksData.get(position));
                                break;
                            // On a type 1 row, index 1 is delete because run-now is absent.
                            case 1:
                                // delete
                                deleteTask(mTasksData.get(position));
                                break;
                        }
                        break;
                }
                // Returning false lets the list close the open menu after the action.
                return false;
            }
        });

        // The first load shows every status, matching the switch's checked start state.
        GetTasks(true);
    }

    /**
     * Receives the task Code of a tapped row from the list's item click listener.
     */
    protected void gotoSelectTask(int id) {
    }

    /**
     * Delete an item
     *
     * @param data
     */
    protected void deleteTask(TaskData data) {
        // Deletes the task from persistence by Code, then removes the same object from mTasksData
        // and redraws without requerying. If this removes the last row, the list stays empty,
        // without the placeholder card, until the next GetTasks.
        if (data != null) {
            cQueuePersistence.DeleteTask(data.Code);
            mTasksData.remove(data);
            mTasksAdapter.notifyDataSetChanged();
            gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.TASK_SUCCESS_DELETE));
        }
    }

    /**
     * Schedules the task to now.
     *
     * @param data
     */
    protected void runnowTask(TaskData data) {
        // Asks persistence to retry the task now, then patches the local copy instead of
        // reloading. The next execution becomes the current time in field format and the status
        // becomes Pending. The row keeps its position until the next load re-sorts it.
        if (data != null) {
            cQueuePersistence.RetryNow(data.Code);
            // Uses the same field string form that the popup later parses with getDateFromField.
            data.NextExecutionDate = pBasics.getFieldFromDate(new Date());
            data.Status = cQueueManager.ItemStatus.Pending;
            mTasksAdapter.notifyDataSetChanged();
            gsSioToast.ShowInformationToast(cCommon.getLanguageString(R.string.TASK_SUCCESS_RUNNOW));
        }
    }

    /**
     * Adjust all the header info depending on if the store and company is select
     */
    protected void adjustHeaderInfo() {
        // Fills the user block and the company/store line from cCloudCommon. The block is shown
        // only when a user is logged in.
        TextView textview_UserName = (TextView) findViewById(R.id.textview_UserName);
        TextView textview_UserEmail = (TextView) findViewById(R.id.textview_UserEmail);
        TextView textview_CompanyStoreSelected = (TextView) findViewById(R.id.textview_CompanyStoreSelected);
        RoundedImageView imageView = (RoundedImageView) findViewById(R.id.image_user);

        //-- Configuro la vista en función del tipo de tablet
        if (pBasics.IsFullSize()) {
            textview_CompanyStoreSelected.setMaxLines(1);
            textview_CompanyStoreSelected.setMinLines(1);
            textview_CompanyStoreSelected.setLines(1);
            textview_CompanyStoreSelected.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
        } else {
            textview_CompanyStoreSelected.setMaxLines(1);
            textview_CompanyStoreSelected.setMinLines(1);
            textview_CompanyStoreSelected.setLines(1);
            textview_CompanyStoreSelected.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
        }

        // Without a logged user, the line is cleared and the user block is hidden.
        if (cCloudCommon.IsLogged()) { // only if logged
            // The company/store text is set only when both are selected. Otherwise it is emptied.
            if (cCloudCommon.IsCompanyAndStoreSelected()) {
                //-- Formateo el texto si tenemos empresa y tienda seleccionadas
                if (pBasics.IsFullSize()) {
                    // Builds "company · store" and bolds only the company part. For example,
                    // company "ABC" and store "Centro" give "ABC · Centro" with characters 0 to 3
                    // in bold.
                    SpannableString sp = new SpannableString(cCloudCommon.GetSelectedCompanyName() + " \u00B7 " + cCloudCommon.GetSelectedStoreName());
                    sp.setSpan(new StyleSpan(Typeface.BOLD), 0, cCloudCommon.GetSelectedCompanyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textview_CompanyStoreSelected.setText(sp);
                } else {
                    SpannableString sp = new SpannableString(cCloudCommon.GetSelectedCompanyName() + " \u00B7 " + cCloudCommon.GetSelectedStoreName());
                    sp.setSpan(new StyleSpan(Typeface.BOLD), 0, cCloudCommon.GetSelectedCompanyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textview_CompanyStoreSelected.setText(sp);
                }
            } else {
                //-- No tengo empresa ni tienda seleccionadas
                textview_CompanyStoreSelected.setText("");
            }
            // GenerateUserHeader receives the user name, email, image and company/store views.
            findViewById(R.id.rl_UserInfo).setVisibility(View.VISIBLE);
            cProfileInfo.GenerateUserHeader(textview_UserName, textview_UserEmail, imageView, textview_CompanyStoreSelected);
        } else {
            //-- No hay usuario logado
            textview_CompanyStoreSelected.setText("");
            // INVISIBLE keeps the block's space in the layout, so the header does not shift.
            findViewById(R.id.rl_UserInfo).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the welcome request code is handled. OK marks the welcome as shown and resumes
     * creation. Any other result for that request closes the activity, so the task list is reached
     * only after the welcome returns OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Si hemos obtenido el codigo de vuelta..
        if ((requestCode == CommonVariables.ACTIVITY_WELCOME) && resultCode == Activity.RESULT_OK) {
            // Marcamos la bienvenida como mostrada
            cCloudCommon.SetIsWelcomeShowed(true);
            // Continuamos
            continueCreationSequence();
        } else if (requestCode == CommonVariables.ACTIVITY_WELCOME) {
            // Any non-OK result from the welcome, such as the user backing out, ends up here.
            finish();
        }
    }

    /**
     * Requests fullscreen on the decor view, which hides the status bar.
     */
    public void HideStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it with ContextCompat. Below
     * Lollipop it does nothing.
     */
    public void setStatusBarColor(int color_status_bar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarColor = ContextCompat.getColor(this, color_status_bar);
            Window window = getWindow();
            // The window must draw system bar backgrounds for setStatusBarColor to have any
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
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
     * Replaced by a new list on every GetTasks, then cleared by doClearItemsAndRefresh. The
     * adapter holds the same reference, so in-place edits show after notifyDataSetChanged.
     */
    ArrayList<TaskData> mTasksData;
    /**
     * Also replaced on every GetTasks.
     */
    TasksAdapter mTasksAdapter;

    /**
     * Rebuilds the list synchronously from the "main" connection, one query per status in a fixed
     * order. 'E' comes first, then 'R'. When all is true, 'A', 'P', and finally 'F' or empty
     * status follow. Inside each group, rows run newest CreationDate first, then by Priority. An
     * empty result becomes a single placeholder row.
     */
    protected void GetTasks(boolean all) {
        mTasksData = new ArrayList<>();

        // We start to refresh
        mSwipeRefreshLayout.setRefreshing(true);

        //---------------
        gsGenericDataSource gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");

        // Sacamos primero los errores (la primera vista son los que dan error para revisar)
        gds.setQuery("SELECT * FROM t0_Tasks where Status = 'E' order by CreationDate DESC, Priority");
        gds.ActivateDataConnection(true);
        // The count check skips the walk for an empty result. The loop then reads rows until the
        // underlying cursor passes the last one.
        if (gds.GetCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();
            while (!gds.GetCursor().getCursor().isAfterLast()) {
                TaskData td = createTaskData(gds.GetCursor());
                mTasksData.add(td);
                gds.GetCursor().moveToNext();
            }
        }
        gds.CloseDataConnection();
        gds.Destroy();

        // Luego los que esten en error y haciendo retries
        gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        // Second group is status 'R', still shown when the switch is set to errors only.
        gds.setQuery("SELECT * FROM t0_Tasks where Status = 'R' order by CreationDate DESC, Priority");
        gds.ActivateDataConnection(true);
        if (gds.GetCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();
            while (!gds.GetCursor().getCursor().isAfterLast()) {
                TaskData td = createTaskData(gds.GetCursor());
                mTasksData.add(td);
                gds.GetCursor().moveToNext();
            }
        }
        gds.CloseDataConnection();
        gds.Destroy();

        // The remaining groups are loaded only when the switch shows all tasks.
        if (all) {
            gds = new gsGenericDataSource(null);
            gds.setConnectionId("main");
            // Status 'A' rows.
            gds.setQuery("SELECT * FROM t0_Tasks where Status = 'A' order by CreationDate DESC, Priority");
            gds.ActivateDataConnection(true);
            if (gds.GetCursor().getCount() > 0) {
                gds.GetCursor().moveToFirst();
                while (!gds.GetCursor().getCursor().isAfterLast()) {
                    TaskData td = createTaskData(gds.GetCursor());
                    mTasksData.add(td);
                    gds.GetCursor().moveToNext();
                }
            }
            gds.CloseDataConnection();
            gds.Destroy();

            gds = new gsGenericDataSource(null);
            gds.setConnectionId("main");
            // Status 'P' rows.
            gds.setQuery("SELECT * FROM t0_Tasks where Status = 'P' order by CreationDate DESC, Priority");
            gds.ActivateDataConnection(true);
            if (gds.GetCursor().getCount() > 0) {
                gds.GetCursor().moveToFirst();
                while (!gds.GetCursor().getCursor().isAfterLast()) {
                    TaskData td = createTaskData(gds.GetCursor());
                    mTasksData.add(td);
                    gds.GetCursor().moveToNext();
                }
            }
            gds.CloseDataConnection();
            gds.Destroy();

            // Y por ultimo las que han finalizado
            gds = new gsGenericDataSource(null);
            gds.setConnectionId("main");
            // The last group also takes rows with an empty Status string.
            gds.setQuery("SELECT * FROM t0_Tasks where (Status = 'F' or Status = '') order by CreationDate DESC, Priority");
            gds.ActivateDataConnection(true);
            if (gds.GetCursor().getCount() > 0) {
                gds.GetCursor().moveToFirst();
                while (!gds.GetCursor().getCursor().isAfterLast()) {
                    TaskData td = createTaskData(gds.GetCursor());
                    mTasksData.add(td);
                    gds.GetCursor().moveToNext();
                }
            }
            gds.CloseDataConnection();
            gds.Destroy();
        }

        // The placeholder has emptyList set and no Status. getItemViewType maps it to type 2, so
        // it gets no swipe menu.
        if (mTasksData.size() == 0) {
            TaskData td = new TaskData();
            td.emptyList = true;
            mTasksData.add(td);
        }
        //---------------

        // We end to refresh
        mSwipeRefreshLayout.setRefreshing(false);

        // Muestro la lista
        mTasksAdapter = new TasksAdapter(this, mTasksData);
        mTasksList.setAdapter(mTasksAdapter);
    }

    /**
     * Copies one cursor row into a TaskData. The stored Status text is turned into an ItemStatus
     * by cQueuePersistence, while the dates are kept in their stored string form.
     */
    protected TaskData createTaskData(pCursor pCursor) {
        TaskData td = new TaskData();
        td.Code = pCursor.getInt("Code");
        td.Class = pCursor.getString("Class");
        td.Status = cQueuePersistence.GetItemStatusFromStatus(pCursor.getString("Status"));
        td.Description = pCursor.getString("Description");
        td.LastError = pCursor.getString("LastError");
        td.CreationDate = pCursor.getString("CreationDate");
        td.FinalizationDate = pCursor.getString("FinalizationDate");
        td.NextExecutionDate = pCursor.getString("NextExecutionDate");
        // NumRetries is read as a float and autoboxed into the Float field.
        td.NumRetries = pCursor.getFloat("NumRetries");
        return td;
    }

    /**
     * Representa una tarea de la base de datos
     */
    public static class TaskData {
        public int Code;                        // Código de la tarea en la base de datos
        public String Class;                    // La clase de la tarea
        public cQueueManager.ItemStatus Status; // El estatus de la tarea
        public String Description;              // Una descripci0n de que es la tarea
        public String LastError;                // Un mensaje informativo de cuando dio el último error
        public String CreationDate;             // Fecha de cuando sale en la cola
        public String FinalizationDate;         // Fecha de finalización / error
        public String NextExecutionDate;        // Fecha de la próxima ejecución
        public Float NumRetries;                // Numero de reintentos
        boolean emptyList = false;                // si la lista no tiene items realmente es un elemento ficticio
    }

    /**
     * Representa la base que incluye todas las tareas
     */
    public class TasksAdapter extends BaseAdapter {

        /**
         * Stores the list reference passed in, which is mTasksData, so removals made elsewhere are
         * seen here.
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
        public int getViewTypeCount() {
            // Three view types (0, 1 and 2), matching getItemViewType and the swipe menu creator.
            return 3;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }

        /**
         * A recycled view is reused through setData only when its empty flag matches the row's.
         * Otherwise a new cTaskCard is built, so a placeholder card is never reused for a real
         * task or the other way round.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            if (view == null) {
                TaskData d = items.get(position);
                view = new cTaskCard(context, d, d.emptyList);
            } else {
                TaskData d = items.get(position);
                // mIsEmpty on the card records whether it was built as the placeholder.
                if (d.emptyList == ((cTaskCard) view).mIsEmpty) {
                    cTaskCard cv = (cTaskCard) view;
                    cv.setData(d, d.emptyList);
                } else {
                    TaskData a = items.get(position);
                    view = new cTaskCard(context, a, a.emptyList);
                }
            }

            return view;
        }

        // El tipo de vista decide las opciones del menu swipe:
        // 0 = ver/ejecutar/borrar, 1 = ver/borrar, 2 = sin menu
        @Override
        public int getItemViewType(int position) {
            // The placeholder check must come first, because its Status is null and switching on a
            // null enum throws a NullPointerException.
            if (items.get(position).emptyList)
                return 2;
            // For example, Finished gives type 1 (open and delete), while Pending gives type 0
            // (open, run and delete).
            switch (items.get(position).Status) {
                case Error:
                    return 0;
                case Finished:
                    return 1;
                case Retriying:
                case Pending:
                case Running:
                case Unknown:
                    return 0;
                // Any other status gets no menu.
                default:
                    return 2;
            }
        }
    }

    /**
     * Limpia todos los items y vuelve a cargar la lista
     */
    public void doClearItemsAndRefresh() {
        // Clears the rows and redraws the emptied list before GetTasks builds a new list and
        // adapter with the current switch filter. The null checks cover a call made before any
        // load has happened.
        if (mTasksData != null)
            mTasksData.clear();

        if (mTasksAdapter != null)
            mTasksAdapter.notifyDataSetChanged();

        if (mTasksList != null)
            mTasksList.invalidate();

        GetTasks(switchButton.isChecked());
    }

    // --------------------------------------------------------------------------------------------------------------------------------------
    PopupWindow pw;
    /**
     * Inflates the detail layout and fills code, kind, description, status badge, error, retries
     * and dates. It then sizes a focusable popup to the centre layout and shows it at that
     * layout's screen position. Any exception is printed and no popup is shown.
     */
    private void initiatePopupWindow(TaskData data) {
        try {
            LayoutInflater inflater = (LayoutInflater) pSiocloudTasksActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the popup window becomes its container.
            View layout = inflater.inflate(R.layout.cloud_taskitem_popup, null);

            // Fill the popup

            // Código
            DecimalFormat decimalFormat = new DecimalFormat("0");
            ((TextView) layout.findViewById(R.id.task_text_code)).setText("#" + decimalFormat.format(data.Code));
            ((TextView) layout.findViewById(R.id.task_text_kind)).setText(psCommon.getMasterLanguageString("KIND_" + data.Class));
            ((TextView) layout.findViewById(R.id.task_text_description)).setText(data.Description);

            // Imagen y estado
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .useFont(cMain.tf_Bold)
                    .fontSize(pBasics.dpToPx(psCommon.context, 20))
                    .textColor(cTaskCard.getTextColor(data.Status))
                    .bold()
                    .endConfig()
                    .buildRound(cTaskCard.getInitials(data.Status), cTaskCard.getColor(data.Status));
            ((ImageView) layout.findViewById(R.id.task_image_status)).setImageDrawable(drawable);
            ((TextView) layout.findViewById(R.id.task_text_status)).setText(cTaskCard.getStatusName(data.Status));

            // Error text
            LinearLayout layoutError = ((LinearLayout) layout.findViewById(R.id.layout_error));
            // The error block appears only for Error and Retriying. A null or empty LastError
            // falls back to the generic unknown-error text.
            TextView lblError = ((TextView) layout.findViewById(R.id.task_text_error));
            if (data.Status == cQueueManager.ItemStatus.Error || data.Status == cQueueManager.ItemStatus.Retriying) {
                layoutError.setVisibility(View.VISIBLE);
                if (!pBasics.isNotNullAndEmpty(data.LastError)) {
                    lblError.setText(psCommon.getMasterLanguageString("ERROR_DESCONOCIDO"));
                } else {
                    lblError.setText(data.LastError);
                }
            } else {
                layoutError.setVisibility(View.GONE);
                lblError.setText("");
            }
            // Retries
            TextView lblRetries = ((TextView) layout.findViewById(R.id.task_text_retries));
            // Zero or fewer retries hides the counter but keeps its space. From 1 to 99 it shows
            // the whole-number format, so 3.0 shows as 3. Above 99, for example 150, it shows
            // "+99".
            if (data.NumRetries <= 0) {
                layout.findViewById(R.id.layout_retries).setVisibility(View.INVISIBLE);
            } else {
                layout.findViewById(R.id.layout_retries).setVisibility(View.VISIBLE);
                if (data.NumRetries <= 99)
                    lblRetries.setText(decimalFormat.format(data.NumRetries));
                else
                    lblRetries.setText("+99");
            }
            // Dates in & out
            TextView lblDateIn = ((TextView) layout.findViewById(R.id.task_text_datein));
            // The creation date is parsed from its stored field form and shown as a
            // culture-formatted date followed by HH:MM time.
            if (pBasics.isPlus8Inch())
                lblDateIn.setText(pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.CreationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.CreationDate)));
            else
                lblDateIn.setText(pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.CreationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.CreationDate)));
            TextView lblDateOutDate = ((TextView) layout.findViewById(R.id.task_text_dateout));
            String outText = "";
            TextView lblDateOutLabel = ((TextView) layout.findViewById(R.id.task_text_dateout_label));
            // The second date line depends on status. Error and Finished show FinalizationDate
            // under their own labels. Running shows a processing text. Pending and Retriying show
            // the next run.
            switch (data.Status) {
                case Error:
                    outText = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.FinalizationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.FinalizationDate));
                    lblDateOutLabel.setText(psCommon.getMasterLanguageString("TASK_FECHA_ERROR"));
                    lblDateOutDate.setText(outText);
                    break;
                case Running:
                    lblDateOutLabel.setText(psCommon.getMasterLanguageString("TASK_FECHA_NEXT"));
                    lblDateOutDate.setText(psCommon.getMasterLanguageString("TASK_PROCESANDO"));
                    break;
                case Pending:
                case Retriying:
                    // An empty NextExecutionDate shows the immediate-run text instead of a date.
                    outText = (pBasics.isNotNullAndEmpty(data.NextExecutionDate)) ? pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.NextExecutionDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.NextExecutionDate)) : psCommon.getMasterLanguageString("INMEDITATO");
                    lblDateOutLabel.setText(psCommon.getMasterLanguageString("TASK_FECHA_NEXT"));
                    lblDateOutDate.setText(outText);
                    break;
                case Finished:
                    outText = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.FinalizationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.FinalizationDate));
                    lblDateOutLabel.setText(psCommon.getMasterLanguageString("TASK_FECHA_FIN"));
                    lblDateOutDate.setText(outText);
                    break;
                // Any other status leaves the label and date as they are in the inflated layout.
                default:
                    break;
            }

            // exit
            ((Button) layout.findViewById(R.id.button_exit)).setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "btn_siodroid_pill_accent", ""));
            ((Button) layout.findViewById(R.id.button_exit)).setOnClickListener(new View.OnClickListener() {
                // Reads the pw field when clicked, which is after pw has been assigned further
                // down.
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });

            // We need to get the width of the middle screen (height and x)
            RelativeLayout mMiddleLayout = (RelativeLayout) findViewById(R.id.layout_center);
            int width = mMiddleLayout.getWidth();
            int heigth = mMiddleLayout.getHeight();

            // Screen coordinates of the centre layout. With NO_GRAVITY the popup's top-left is
            // placed exactly there, so it covers that layout.
            int[] location = new int[2];
            mMiddleLayout.getLocationOnScreen(location);

            int xp = location[0];
            int yp = location[1];

            // Creating the PopupWindow
            pw = new PopupWindow(layout, width, heigth, true);

            // Support animations
            pw.setAnimationStyle(R.style.popupanimation);

            // Make popup view outside touchable
            pw.setOutsideTouchable(true);
            pw.setTouchable(true);
            // The interceptor never consumes a touch, so the popup's own handling of touches,
            // including outside ones, goes on.
            pw.setTouchInterceptor(customPopUpTouchListenr);
            pw.setBackgroundDrawable(null);

            // Applies the settings above before the popup is shown.
            pw.update();
            // Displaying the popup at the specified location
            pw.showAtLocation(mMiddleLayout, Gravity.NO_GRAVITY, xp, yp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs each touch and returns false so that the event is not consumed.
     */
    View.OnTouchListener customPopUpTouchListenr = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("POPUP", "Touch false");
            return false;
        }
    };

    // --------------------------------------------------------------------------------------------------------------------------------------

}
