/*
 * Feeds a list of deals into a RecyclerView, one row_deal row per deal. The adapter owns its own
 * list and replaces its contents on setData. Each view holder keeps the deal it shows, fills in
 * the name, date text and image from it, and reports taps on its show-hide view to the listener
 * given at construction.
 */
package pl.wm.coupons;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.interfaces.RecyclerViewClickListener;
import pl.wm.coreguide.view.NSShowHideView;
import pl.wm.coupon.R;
import pl.wm.coupons.api.models.Deal;

public class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.DealViewHolder> {

    /**
     * Read once in the constructor through an overridable method, so a subclass can choose its own
     * placeholder colour; the override runs before that subclass's own fields are initialized.
     */
    private final int mImagePlaceholderRes;
    private Context mContext;
    private List<Deal> mDealsList = new ArrayList<>();
    private RecyclerViewClickListener<Deal> mDealClickListener;

    public DealsAdapter(Context context, RecyclerViewClickListener<Deal> dealClickListener) {
        mContext = context;
        mDealClickListener = dealClickListener;
        mImagePlaceholderRes = getImagePlaceholderRes();
    }

    protected int getImagePlaceholderRes() {
        return R.color.half_shadow;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * show up; a null list makes ArrayList.addAll throw.
     */
    public void setData(List<Deal> list) {
        mDealsList.clear();
        mDealsList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public DealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_deal, parent, false);
        return new DealViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DealViewHolder holder, int position) {
        holder.setDeal(getItem(position));
    }

    public Deal getItem(int position) {
        return mDealsList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDealsList == null ? 0 : mDealsList.size();
    }

    /**
     * Inner class, so it reads the adapter's context, placeholder and click listener directly.
     */
    public class DealViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View rootView;
        TextView dealNameTextView;
        TextView dealTimeTextView;
        TextView underName;
        ImageView pictureImageView;
        NSShowHideView dealShowHideView;

        private Deal mDeal;

        public DealViewHolder(View itemView) {
            super(itemView);
            bind(itemView);
        }

        /**
         * Only the show-hide view gets the click listener, so taps elsewhere in the row are not
         * reported.
         */
        protected void bind(View view) {

            underName = (TextView) view.findViewById(R.id.under_name);
            rootView = view.findViewById(R.id.row_promotion_container);
            dealNameTextView = (TextView) view.findViewById(R.id.promotionName);
            dealTimeTextView = (TextView) view.findViewById(R.id.promotionTime);
            dealShowHideView = (NSShowHideView) view.findViewById(R.id.show_hide_view);
            pictureImageView = (ImageView) view.findViewById(R.id.promotionImage);
            dealShowHideView.setOnClickListener(this);
        }

        protected void setDeal(Deal deal) {
            mDeal = deal;
            setupViews();
        }

        protected void setupViews() {

            // The name goes both to the main title and to under_name.
            ImageLoader.getInstance().displayImage(mDeal.getImageUrl(), pictureImageView, SOImageConfiguration.displayImageOptions(mImagePlaceholderRes));
            dealNameTextView.setText(mDeal.name);
            underName.setText(mDeal.name);
            dealTimeTextView.setText(mDeal.getTextPromotionWithDate(mContext));
            // Holders are reused, so without this reset a recycled row would keep the show-hide
            // state of the deal it showed before.
            dealShowHideView.reset();
        }

        @Override
        public void onClick(View v) {
            // mDeal is null only before the holder's first bind.
            if (mDealClickListener != null && mDeal != null) {
                mDealClickListener.onItemClicked(mDeal);
            }
        }
    }

}
