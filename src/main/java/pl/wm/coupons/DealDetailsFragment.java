/*
 * Shows one deal and lets the user fetch and redeem its coupon. The deal travels in the fragment
 * arguments as a JSON string made by DealsUtils and is parsed back in onCreate, so the views can
 * be filled in onCreateView. Pressing the coupon button asks the server for the coupon: if it is
 * already realized an alert says so, otherwise a dialog shows the code and its confirm button
 * sends the realization request. A progress overlay is shown while each request runs and hidden on
 * both success and error.
 */
package pl.wm.coupons;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAlerManager;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coupon.R;
import pl.wm.coupons.api.client.CouponConnection;
import pl.wm.coupons.api.models.Coupon;
import pl.wm.coupons.api.models.Deal;
import pl.wm.coupons.api.models.wrappers.CouponWrapper;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.util.ToastHelper;

public class DealDetailsFragment extends SODrawerBaseFragment implements View.OnClickListener {

    public static final String TAG = "DealDetailsFragment";

    public static final String TITLE = "DealDetailsFragment.TITLE";
    public static final String SUBTITLE = "DealDetailsFragment.SUBTITLE";
    public static final String DEAL = "DealDetailsFragment.DEAL";

    protected String mTitle;
    protected String mSubtitle;

    protected RelativeLayout mProgressLayout;

    protected TextView mDealNameTextView;
    protected TextView mDealDescTextView;
    protected TextView mDealTimeTextView;
    protected TextView mDealRestrictionLabelTextView;
    protected TextView mDealRestrictionTextView;
    protected Button mCouponButton;
    protected ImageView mDealPictureImageView;

    private String mJson;
    private Deal mDeal;
    private Coupon mCoupon;

    /**
     * Stores the deal as JSON so the arguments hold only strings; a null deal stores null, which
     * parses back to a null deal, and the screen then keeps its layout contents.
     */
    public static DealDetailsFragment newInstance(String title, String subtitle, Deal deal) {
        DealDetailsFragment fragment = new DealDetailsFragment();
        Bundle args = new Bundle(3);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        args.putString(DEAL, DealsUtils.getDealJsonFrom(deal));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mJson stays null, so mDeal becomes null as well.
        if (getArguments() != null) {
            mTitle = getArguments().getString(TITLE, null);
            mSubtitle = getArguments().getString(SUBTITLE, null);
            mJson = getArguments().getString(DEAL, null);
        }

        mDeal = DealsUtils.getDealFrom(mJson);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_deal_details, container, false);

        bind(view);
        setupViews();

        return view;
    }

    /**
     * Must run before setupViews, which writes into these fields; a click on the coupon button
     * goes through onClick to requestCoupon.
     */
    private void bind(View view) {
        mDealNameTextView = (TextView) view.findViewById(R.id.promotionName);
        mDealTimeTextView = (TextView) view.findViewById(R.id.promotionTime);
        mDealPictureImageView = (ImageView) view.findViewById(R.id.promotionImage);
        mDealDescTextView = (TextView) view.findViewById(R.id.promotionDescription);

        mCouponButton = (Button) view.findViewById(R.id.button_coupon);

        mDealRestrictionLabelTextView = (TextView) view.findViewById(R.id.promotionRestrictionLabel);
        mDealRestrictionTextView = (TextView) view.findViewById(R.id.promotionRestrictions);

        mProgressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);

        mCouponButton.setOnClickListener(this);
    }

    protected void setupViews() {

        // With no deal the views keep whatever the layout defines.
        if (mDeal == null) {
            return;
        }

        mDealNameTextView.setText(mDeal.name);
        mDealTimeTextView.setText(mDeal.getTextPromotionWithDate(getContext()));
        mDealDescTextView.setText(mDeal.description);

        CharSequence restrictions = mDeal.getRestriction(getContext());
        // The restriction label is only ever made visible here, never hidden, so when there are no
        // restrictions its visibility is whatever the layout sets.
        if (restrictions != null) {
            mDealRestrictionLabelTextView.setVisibility(View.VISIBLE);
            mDealRestrictionTextView.setText(restrictions);
        }

        // Uses the half_shadow colour for the image options, the same value the list adapter keeps
        // as its placeholder.
        ImageLoader.getInstance().displayImage(mDeal.getImageUrl(), mDealPictureImageView, SOImageConfiguration.displayImageOptions(R.color.half_shadow));
    }

    protected void requestCoupon() {
        // Without a deal there is no id to ask the server about, so the button does nothing.
        if (mDeal == null) {
            return;
        }
        mProgressLayout.setVisibility(View.VISIBLE);
        CouponConnection.get().getCoupon(mDeal.id, new MBaseCallback<CouponWrapper>() {
            @Override
            public void onMSuccess(CouponWrapper wrapper) {
                mProgressLayout.setVisibility(View.GONE);

                // The returned coupon is kept in mCoupon before choosing which dialog to show.
                mCoupon = wrapper.getCoupon();
                // An already realized coupon only gets an informational alert; an unrealized one
                // shows its code with a confirm button.
                if (mCoupon.isRealized()) {
                    SOAlerManager.get().showAlert(getActivity(), R.string.dialog_coupon_realized_title, R.string.dialog_coupon_realized_content, R.string.dialog_coupon_confirm);
                } else {
                    showCouponRealizationDialog(mCoupon);
                }
            }

            @Override
            public void onMError(String message) {
                mProgressLayout.setVisibility(View.GONE);
                // The server's error message is shown as a centred toast.
                ToastHelper.showCenter(getContext(), message, false);

            }
        });
    }

    protected void showCouponRealizationDialog(Coupon coupon) {

        // Only the confirm button gets a handler, which sends the realization request; no handler
        // is attached to the cancel button.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_coupon, false)
                .positiveText(R.string.dialog_coupon_realize_confirm)
                .negativeText(R.string.dialog_coupon_realize_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        requestCouponRealization();
                    }
                })
                .show();

        // The custom view is read after show(), so the coupon code is written into the dialog
        // already on screen.
        View view = dialog.getCustomView();
        TextView couponView = (TextView) view.findViewById(R.id.couponCode);
        couponView.setText(coupon.getCouponNumber());
    }

    /**
     * Uses mDeal without a check; it is reached only from the dialog that requestCoupon opens
     * after its own null check.
     */
    private void requestCouponRealization() {
        mProgressLayout.setVisibility(View.VISIBLE);
        // Sends the state string realized for this deal id; the success alert appears only if the
        // returned coupon reports itself realized, otherwise the overlay just disappears.
        CouponConnection.get().setCoupon(mDeal.id, "realized", new MBaseCallback<CouponWrapper>() {

            @Override
            public void onMSuccess(CouponWrapper coupon) {
                mProgressLayout.setVisibility(View.GONE);
                if (coupon.getCoupon().isRealized()) {
                    SOAlerManager.get().showAlert(getActivity(), R.string.dialog_coupon_accepted_title, R.string.dialog_coupon_accepted_content, R.string.dialog_coupon_confirm);
                }
            }

            @Override
            public void onMError(String message) {
                mProgressLayout.setVisibility(View.GONE);
                ToastHelper.showCenter(getContext(), message, false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        requestCoupon();
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        // Asks the drawer for arrow mode in the toolbar on this detail screen.
        return DrawerManager.ToolbarMode.ARROW;
    }

    @Override
    public String getTitle() {
        // When opened from DealsListFragment this is the list's title and the subtitle is the
        // deal's name.
        return mTitle;
    }

    @Override
    public String getSubtitle() {
        return mSubtitle;
    }
}
