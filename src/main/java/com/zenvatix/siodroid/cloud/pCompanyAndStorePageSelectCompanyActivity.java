/*
 * Loads the logged-in user's companies through cRestfulGetUserCompaniesBatch and shows them in a
 * swipe-to-refresh ListView of cCompanyCard rows. Tapping a company saves its id as the selected
 * company, clearing the selected store only when the company changed, and then reports success.
 * The create and exit buttons, and a failed request, report to the host through OnActionCallback,
 * with each call posted to the main looper. mCompanyData is the row list the adapter reads: each
 * successful fetch replaces it, and an empty or null result becomes a single placeholder row.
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
import com.zenvatix.siocloud.commons.restful.cRestfulGetUserCompaniesBatch;
import com.zenvatix.siocloud.commons.structs.cCompanyWithFavorite;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cloud.components.cCompanyCard;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

public class pCompanyAndStorePageSelectCompanyActivity extends Fragment {
    private static final String TAG = pCompanyAndStorePageSelectCompanyActivity.class.getSimpleName();

    private Context getSafeContext() {
        return (getContext() != null) ? getContext() : psCommon.context;
    }

    public void setOnActionCallback(OnActionCallback _callback) {
        this.onActionCallback = _callback;
    }

    public void removeOnActionCallback() {
        this.onActionCallback = null;
    }

    public interface OnActionCallback {
        public void GotoCreateCompanyCallback();
        public void CompanySelectedSuccessCallback();
        public void ConnectionErrorCallback();
        public void AbortSelectionCallback();
    }

    /**
     * Null until the host sets it. The posted runnables check it when they run, not when they are
     * posted.
     */
    public OnActionCallback onActionCallback = null;

    /**
     * All four Call* methods share one pattern: build a main-looper Handler from the given
     * context, usually getSafeContext(), then post a runnable that invokes the callback if one is
     * still set.
     */
    public void CallGotoCreateCompanyCallback(Context context) {
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null)
                    onActionCallback.GotoCreateCompanyCallback();
            }
        };
        mainHandler.post(myRunnable);
    }

    public void CallCompanySelectedSuccessCallback(Context context) {
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null)
                    onActionCallback.CompanySelectedSuccessCallback();
            }
        };
        mainHandler.post(myRunnable);
    }

    public void CallConnectionErrorCallback(Context context) {
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null)
                    onActionCallback.ConnectionErrorCallback();
            }
        };
        mainHandler.post(myRunnable);
    }

    public void CallAbortSelectionCallback(Context context) {
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null)
                    onActionCallback.AbortSelectionCallback();
            }
        };
        mainHandler.post(myRunnable);
    }

    public static final String ARG_PAGE = "page";

    private int mPageNumber;

    /**
     * These views and the list are assigned in onCreateView and the fetch callback. GetCompanies
     * needs mSwipeRefreshLayout and mCompanyList to be non-null first.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView mCompanyList;
    /**
     * Null until the first successful fetch. Every Succesful result replaces it with a new list
     * and builds a new adapter over it.
     */
    ArrayList<CompanyData> mCompanyData;
    CompanyAdapter mCompanyAdapter;

    public static pCompanyAndStorePageSelectCompanyActivity create(int pageNumber) {
        pCompanyAndStorePageSelectCompanyActivity fragment = new pCompanyAndStorePageSelectCompanyActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public pCompanyAndStorePageSelectCompanyActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.cloud_activity_company_page_selectcompany, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // A swipe clears the current rows and then starts a new fetch.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doClearItemsAndRefresh();
            }
        });

        mCompanyList = (ListView) rootView.findViewById(R.id.companylist);
        // The position i indexes mCompanyData directly. The placeholder row has a null mCompany,
        // so tapping it does nothing because gotoSelectCompany returns early.
        mCompanyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                gotoSelectCompany(mCompanyData.get(i).mCompany);
            }
        });

        rootView.findViewById(R.id.button_create).setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "btn_siodroid_pill_accent", ""));
        rootView.findViewById(R.id.button_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCreateCompany();
            }
        });

        rootView.findViewById(R.id.button_exit).setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "btn_siodroid_pill_accent", ""));
        rootView.findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoAbortSelection();
            }
        });

        // A fetch starts every time the view is created, including when the fragment's view is
        // recreated.
        GetCompanies();

        return rootView;
    }


    private void GetCompanies() {
        // The spinner stays on until onFinish turns it off.
        this.mSwipeRefreshLayout.setRefreshing(true);

        // The request is scoped to the current login id. The callback must be registered before
        // Run is called.
        cRestfulGetUserCompaniesBatch request = new cRestfulGetUserCompaniesBatch(cCloudCommon.GetLoginId());
        request.setRestfulGetUserCompaniesBatchCallback(new cRestfulGetUserCompaniesBatch.iRestfulGetUserCompaniesBatchCallback() {
            @Override
            public void onFinish(cRestfulBase.RequestResultStatus resultStatus, Object result) {
                // The spinner is turned off first, whatever the status.
                pCompanyAndStorePageSelectCompanyActivity.this.mSwipeRefreshLayout.setRefreshing(false);
                switch (resultStatus) {
                    case Succesful: {
                        mCompanyData = new ArrayList<CompanyData>();
                        if (result != null) {
                            cCompanyWithFavorite[] _response = (cCompanyWithFavorite[]) result;

                            // Example: 3 companies produce 3 rows with 1-pixel dividers. An empty
                            // array produces one placeholder row with emptyList set to true and no
                            // divider.
                            if (_response.length > 0) {
                                mCompanyList.setDividerHeight(1);
                                for (cCompanyWithFavorite item : _response) {
                                    mCompanyData.add(new CompanyData(item));
                                }
                            } else {
                                mCompanyList.setDividerHeight(0);
                                mCompanyData.add(new CompanyData(null, true));
                            }

                            mCompanyAdapter = new CompanyAdapter(getSafeContext(), mCompanyData);
                            mCompanyList.setAdapter(mCompanyAdapter);
                        } else {
                            mCompanyData.add(new CompanyData(null, true));
                            mCompanyList.setDividerHeight(0);

                            mCompanyAdapter = new CompanyAdapter(getSafeContext(), mCompanyData);
                            mCompanyList.setAdapter(mCompanyAdapter);
                        }
                    }
                    break;
                    // For InvalidUserPass, nothing happens beyond stopping the spinner. The list
                    // keeps whatever rows it had.
                    case InvalidUserPass:
                        break;
                    // A failed request is passed to the host as a connection error. The list is
                    // left unchanged.
                    case Error: {
                        CallConnectionErrorCallback(getSafeContext());
                    }
                        break;
                }
            }
        });
        request.Run();
    }

    private void gotoCreateCompany() {
        CallGotoCreateCompanyCallback(getSafeContext());
    }

    private void gotoAbortSelection(){
        CallAbortSelectionCallback(getSafeContext());
    }

    private void gotoSelectCompany(cCompanyWithFavorite selectedItem) {
        if (selectedItem == null)
            return;

        // The stored company and store change only when a different company is picked. Re-picking
        // the current company keeps the selected store, and the success callback is posted either
        // way.
        if (pBasics.isEquals(cCloudCommon.GetSelectedCompany(), selectedItem.companyinfo.id) == false) {
            cCloudCommon.SetSelectedCompany(selectedItem.companyinfo.id);
            cCloudCommon.RemoveSelectedStore();
        }

        CallCompanySelectedSuccessCallback(getSafeContext());
    }

    /**
     * This clears the list in place and notifies the adapter, so the old rows disappear while the
     * new fetch runs. This works because the adapter holds this same ArrayList, not a copy. Each
     * step is null-guarded because a refresh can come before the first fetch has finished.
     */
    public void doClearItemsAndRefresh() {
        if (mCompanyData != null)
            mCompanyData.clear();
        if (mCompanyAdapter != null)
            mCompanyAdapter.notifyDataSetChanged();
        if (mCompanyList != null)
            mCompanyList.invalidate();
        GetCompanies();
    }

    private void log(String str) {
        Log.d(TAG, str);
    }

    public int getPageNumber() {
        return mPageNumber;
    }


    /**
     * A row model that is either a company, or, when emptyList is true, the single "no companies"
     * placeholder whose company is null.
     */
    class CompanyData {
        cCompanyWithFavorite mCompany;
        boolean emptyList = false;

        public CompanyData(cCompanyWithFavorite company) {
            mCompany = company;
        }

        public CompanyData(cCompanyWithFavorite company, boolean emptyList) {
            mCompany = company;
            this.emptyList = emptyList;
        }
    }

    /**
     * Holds a reference to the list it was given, so changes to mCompanyData, such as clear(),
     * show up after notifyDataSetChanged. The item id is simply the row position.
     */
    public class CompanyAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<CompanyData> items;

        public CompanyAdapter(Context context, ArrayList<CompanyData> items) {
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

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // With no recycled view, a new card is built for the row's kind.
            if (view == null){
                CompanyData _current = items.get(i);
                view = new cCompanyCard(context, _current.mCompany, _current.emptyList );
            }else{
                CompanyData _current = items.get(i);
                // Reuse the card only if it shows the same kind (empty or company) of item
                if (_current.emptyList ==  ((cCompanyCard)view).mIsEmpty) {
                    ((cCompanyCard) view).setData(_current.mCompany, _current.emptyList);
                }else{
                    // A recycled card of the other kind cannot be refilled. Example: recycling a
                    // placeholder card for a company row builds a new card, while a company card
                    // reused for another company row is updated through setData.
                    view = new cCompanyCard(context, _current.mCompany, _current.emptyList );
                }
            }
            return view;
        }
    }
}
