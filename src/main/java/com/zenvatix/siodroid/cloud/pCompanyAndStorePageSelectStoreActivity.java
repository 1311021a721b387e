/*
 * Shows the stores of the currently selected company in a pull-to-refresh list and reports the
 * user's choice to a host through OnActionCallback. GetStores fetches the stores with a REST batch
 * request, rebuilds mStoreData and installs a new StoreAdapter whose rows are cStoreCard views.
 * Tapping a row, the create button or the exit button leads to one of the Call...Callback methods,
 * which post the matching callback onto the main looper. The host should register with
 * setOnActionCallback before acting on results, since an event delivered while the field is null
 * is dropped.
 */
package com.zenvatix.siodroid.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulGetUserStoresForCompanyBatch;
import com.zenvatix.siocloud.commons.structs.cStoreWithFavorite;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cloud.components.cStoreCard;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

public class pCompanyAndStorePageSelectStoreActivity extends Fragment {


    /**
     * Events sent to the host; each one is delivered on the main thread by the matching
     * Call...Callback method.
     */
    public interface OnActionCallback{
        void GotoCreateStoreCallback();
        void StoreSelectedSuccessCallback();
        void StoreSelectedSuccessNoNewCallback();
        void AbortSelectionCallback();
        void ConnectionErrorCallback();
    }

    public OnActionCallback onActionCallback=null;

    private static final String TAG = "pCompanyAndStorePageSelectStoreActivity";
    public static final String ARG_PAGE = "page";
    private int mPageNumber;
    SwipeRefreshLayout mSwipeRefreshLayout;

    ListView mStoreList;
    StoreAdapter mStoreAdapter;
    ArrayList<StoreData> mStoreData;

    private void log(String msg){
        Log.d(TAG,msg);
    }

    /**
     * The REST reply can arrive after the fragment has detached, when getContext() returns null,
     * so the shared application context in psCommon is used instead.
     */
    private Context getSafeContext(){
        Context ctx=this.getContext();
        if (ctx==null)
            ctx=psCommon.context;
        return ctx;
    }

    /**
     * The page number goes into the arguments Bundle so it survives fragment recreation; onCreate
     * reads it back, so a fragment built without this factory would have null arguments there.
     */
    public static pCompanyAndStorePageSelectStoreActivity create(int pageNumber) {
        pCompanyAndStorePageSelectStoreActivity fragment = new pCompanyAndStorePageSelectStoreActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnActionCallback(OnActionCallback callback){
        onActionCallback=callback;
    }

    public void removeOnActionCallback(){
        onActionCallback=null;
    }

    /**
     * Posting to the main looper lets this run from any thread, such as the request's finish
     * callback. The null check runs when the message is delivered, so calling
     * removeOnActionCallback before then drops the event.
     */
    public void CallGotoCreateStoreCallback(Context ctx){

        Handler mainHandler = new Handler(ctx.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null)
                    onActionCallback.GotoCreateStoreCallback();
            }
        };
        mainHandler.post(myRunnable);
    }

    public void CallStoreSelectedSuccessCallback(Context ctx){

        Handler mainHandler = new Handler(ctx.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null)
                    onActionCallback.StoreSelectedSuccessCallback();
            }
        };
        mainHandler.post(myRunnable);
    }

    public void CallStoreSelectedSuccessNoNewCallback(Context ctx){

        Handler mainHandler = new Handler(ctx.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null)
                    onActionCallback.StoreSelectedSuccessNoNewCallback();
            }
        };
        mainHandler.post(myRunnable);
    }

    public void CallAbortSelectionCallback(Context ctx){

        Handler mainHandler = new Handler(ctx.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null)
                    onActionCallback.AbortSelectionCallback();
            }
        };
        mainHandler.post(myRunnable);
    }

    public void CallConnectionErrorCallback(Context ctx){
        Handler mainHandler = new Handler(ctx.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null)
                    onActionCallback.ConnectionErrorCallback();
            }
        };
        mainHandler.post(myRunnable);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by create(); getArguments() is otherwise null.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.cloud_activity_company_page_selectstore, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) result.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture clears the visible rows and fetches the list again.
                doClearItemsAndRefresh();
            }
        });

        mStoreList = (ListView) result.findViewById(R.id.companylist);
        mStoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder row for an empty list holds a null mStore, so tapping it does
                // nothing in gotoSelectStore.
                gotoSelectStore(mStoreData.get(position).mStore);
            }
        });

        //region Setup for Create Button
        result.findViewById(R.id.button_create).setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "btn_siodroid_pill_accent",""));
        result.findViewById(R.id.button_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCreateStore();
            }
        });
        //endregion

        //region Setup for Exit Button
        result.findViewById(R.id.button_exit).setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "btn_siodroid_pill_accent",""));
        result.findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAbortSelection();
            }
        });
        //endregion

        GetStores();

        return  result;
    }

    private void gotoSelectStore(cStoreWithFavorite store){

        // A null store (the empty-list placeholder) is ignored and no callback fires.
        if (store!=null){
            // comprobar si seleccionamos el mismo que ya estaba seleccionado
            if (!pBasics.isEquals(cCloudCommon.GetSelectedStore(),store.storeinfo.id)) {
                cCloudCommon.SetSelectedStore(store.storeinfo.id);
                CallStoreSelectedSuccessCallback(getSafeContext());
            }
            else{
                CallStoreSelectedSuccessNoNewCallback(getSafeContext());
            }
        }

    }

    private void GetStores(){

        // The spinner is also turned on for the first load, not only for pull-to-refresh.
        mSwipeRefreshLayout.setRefreshing(true);

        // With no selected company the method returns before any request is made.
        if (!pBasics.isNotNullAndEmpty(cCloudCommon.GetSelectedCompany())) {
            return;
        }

        cRestfulGetUserStoresForCompanyBatch getStores = new cRestfulGetUserStoresForCompanyBatch(cCloudCommon.GetLoginId(),cCloudCommon.GetSelectedCompany());
        getStores.setRestfulGetUserStoresBatchCallback(new cRestfulGetUserStoresForCompanyBatch.iRestfulGetUserStoresBatchCallback() {
            @Override
            public void onFinish(cRestfulBase.RequestResultStatus status, Object result) {

                mSwipeRefreshLayout.setRefreshing(false);

                switch (status){

                    case Succesful:

                        // Each successful reply builds a fresh list, so rows never pile up across
                        // refreshes.
                        mStoreData= new ArrayList<>();

                        // For example, 3 stores give 3 rows with 1-pixel dividers, while a null or
                        // zero-length result gives one placeholder row with emptyList true and no
                        // divider.
                        if ((result!=null) && (((cStoreWithFavorite[])result).length>0)) {

                            cStoreWithFavorite [] stores= (cStoreWithFavorite[]) result;

                            mStoreList.setDividerHeight(1);

                            for (cStoreWithFavorite store: stores)
                            {
                                // Añadimos el dato...
                                mStoreData.add(new StoreData(store));
                            }

                        } else{

                            mStoreList.setDividerHeight(0);
                            mStoreData.add(new StoreData(null,true));

                        }

                        mStoreAdapter = new StoreAdapter(getSafeContext(),mStoreData);
                        mStoreList.setAdapter(mStoreAdapter);

                        break;
                    // Only Error is forwarded to the host; any other status just stops the
                    // spinner.
                    case Error:
                        CallConnectionErrorCallback(getSafeContext());
                        break;

                }



            }
        });

        getStores.Run();

    }

    private void gotoAbortSelection(){
        CallAbortSelectionCallback(getSafeContext());
    }

    private void gotoCreateStore(){
        CallGotoCreateStoreCallback(getSafeContext());
    }

    /**
     * Clearing empties the adapter too, because StoreAdapter keeps the same list reference rather
     * than its own copy, so the list shows no rows while the new request runs.
     */
    public void doClearItemsAndRefresh() {
        if (mStoreData!=null)
            mStoreData.clear();

        if (mStoreAdapter!=null)
            mStoreAdapter.notifyDataSetChanged();

        if (mStoreList!=null)
            mStoreList.invalidate();

        GetStores();
    }

    private void showProgress(boolean b) {
    }

    // Clase interna para las distintas tarjetas
    class StoreData{

        cStoreWithFavorite mStore;
        boolean emptyList=false;

        public StoreData(cStoreWithFavorite store) {
            mStore=store;
        }

        public StoreData(cStoreWithFavorite store,boolean isempty) {
            mStore=store;
            emptyList=isempty;
        }
    }

    /**
     * The adapter reads items directly, so changes to mStoreData show up after
     * notifyDataSetChanged.
     */
    public class StoreAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<StoreData> items;

        public StoreAdapter(Context context, ArrayList<StoreData> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; rows have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView==null){
                StoreData store = items.get(position);
                convertView=new cStoreCard(context,store.mStore,store.emptyList);
            }
            else{

                StoreData store = items.get(position);
                // A recycled card is reused only when it is of the same kind (placeholder or
                // store) as the new row; otherwise a new cStoreCard is built, because a card's
                // empty state is fixed when it is created.
                if (store.emptyList== ((cStoreCard)convertView).mIsEmpty)
                    ((cStoreCard)convertView).setData(store.mStore,store.emptyList);
                else
                    convertView=new cStoreCard(context,store.mStore,store.emptyList);

            }

            return convertView;
        }
    }

    /**
     * Returns the page index passed to create().
     */
    public int getPageNumber() {
        return mPageNumber;
    }

}
