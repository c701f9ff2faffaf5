/*
 * Lists the available deals and opens a deal's details on tap. onCreate reads the title and
 * subtitle from the arguments and creates the adapter once; onCreateView binds the views, attaches
 * the adapter and starts the request for deals. The callback fills the adapter, shows or hides the
 * empty placeholder and hides the progress overlay. A tapped deal opens a DealDetailsFragment
 * through the hosting BaseActivity, with this list's title and the deal's name as subtitle.
 */
package pl.wm.coupons;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.interfaces.RecyclerViewClickListener;
import pl.wm.coupon.R;
import pl.wm.coupons.api.client.CouponConnection;
import pl.wm.coupons.api.models.Deal;
import pl.wm.coupons.api.models.wrappers.DealWrapper;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;

public class DealsListFragment extends SODrawerBaseFragment implements RecyclerViewClickListener<Deal> {

    public static final String TAG = "DealsListFragment";

    public static final String TITLE = "DealsListFragment.TITLE";
    public static final String SUBTITLE = "DealsListFragment.SUBTITLE";


    protected String mTitle;
    protected String mSubtitle;

    protected RelativeLayout mProgressLayout;

    protected RecyclerView mDealsRecyclerView;
    protected DealsAdapter mDealsAdapter;
    protected RecyclerView.ItemDecoration mDividerDecoration;

    protected TextView mNoDealsTextView;

    /**
     * Title and subtitle are kept in the arguments and read back in onCreate.
     */
    public static DealsListFragment newInstance(String title, String subtitle) {
        DealsListFragment fragment = new DealsListFragment();
        Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(TITLE, null);
            mSubtitle = getArguments().getString(SUBTITLE, null);
        }

        // Created in onCreate rather than onCreateView, so the same adapter stays in place while
        // the fragment lives, even if its view is rebuilt.
        mDealsAdapter = createDealsAdapter();
    }

    /**
     * Overridable factory; this fragment is passed in as the click listener, so row taps arrive in
     * onItemClicked.
     */
    protected DealsAdapter createDealsAdapter() {
        return new DealsAdapter(getContext(), this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_deal_list, container, false);

        bind(view);
        setupViews();

        return view;
    }

    private void bind(View view) {
        mDealsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mNoDealsTextView = (TextView) view.findViewById(R.id.placeholder);
        mProgressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
    }

    protected void setupViews() {

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Declares that the RecyclerView's own size does not change with the adapter's contents.
        mDealsRecyclerView.setHasFixedSize(true);
        mDealsRecyclerView.setLayoutManager(linearLayoutManager);

        mDealsRecyclerView.setAdapter(mDealsAdapter);

        // Runs on every view creation, so each rebuilt view reloads the deals from the server.
        requestCoupons();
    }

    protected Drawable getDecoratorSpacingDrawable() {
        return ContextCompat.getDrawable(getContext(), R.drawable.deals_recycler_spacing);
    }

    protected void requestCoupons() {
        mProgressLayout.setVisibility(View.VISIBLE);

        CouponConnection.get().getDeals(new MBaseCallback<DealWrapper>() {
            @Override
            public void onMSuccess(DealWrapper success) {
                // Data is set before the placeholder is refreshed, because the placeholder check
                // reads the adapter's item count.
                mDealsAdapter.setData(success.getDealsList());
                refreshNoDealsTextView();
                mProgressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onMError(String message) {
                // On error the adapter keeps what it held, so the placeholder appears only if the
                // list was already empty.
                refreshNoDealsTextView();
                mProgressLayout.setVisibility(View.GONE);
            }
        });
    }

    private void refreshNoDealsTextView(){
        // Guards against a layout without a placeholder view, where findViewById returns null.
        if (mNoDealsTextView != null) {
            // For example, zero deals shows the placeholder, and three deals hides it.
            boolean show = mDealsAdapter.getItemCount() == 0;
            mNoDealsTextView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClicked(Deal item) {
        showDealDetailsFragment(item);
    }

    private void showDealDetailsFragment(Deal deal) {
        Activity activity = getActivity();
        if (activity != null) {
            // The cast assumes the host is a BaseActivity; a detached fragment has no activity and
            // the tap is ignored.
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.attachFragment(DealDetailsFragment.newInstance(getTitle(), deal.name, deal), DealDetailsFragment.TAG, true);
        }
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getSubtitle() {
        return mSubtitle;
    }
}
