/*
 * Holds one offer row's views, each looked up once in the constructor: company logo and name, sale
 * label, date, price, ticket count and type. A tap on the row is passed to OnClickListener as the
 * row's adapter position. A second listener type, which also takes a position, can be stored
 * through setOnStartDateChangeListener.
 */
package am.app.busticks.adapters.viewholders;

import am.app.busticks.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class OffersViewHolder extends RecyclerView.ViewHolder {
    public TextView mCompanyName;
    public TextView mSale;
    public TextView mTourDate;
    public TextView mTourPrice;
    public TextView mTourTicketsCount;
    public TextView mTourType;
    public ImageView mCompanyLogo;
    private OnStartDateChangedListener mOnStartDateChangedListener;
    private OnClickListener mOnClickListener;

    public OffersViewHolder(View itemView) {
        super(itemView);
        init(itemView);
    }

    public void init(View itemView) {
        mCompanyLogo = itemView.findViewById(R.id.image_view_details_company_logo);
        mCompanyName = itemView.findViewById(R.id.label_tour_details_company_name);
        mSale = itemView.findViewById(R.id.label_tour_details_company_sale);
        mTourDate = itemView.findViewById(R.id.label_view_details_company_date);
        mTourPrice = itemView.findViewById(R.id.label_view_details_company_price);
        mTourTicketsCount = itemView.findViewById(R.id.label_view_details_company_tickets_count);
        mTourType = itemView.findViewById(R.id.label_view_details_company_type);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so it can be attached after
                // construction. A null listener ignores the tap, and the position can be
                // RecyclerView.NO_POSITION during removal.
                if (mOnClickListener != null)
                    mOnClickListener.onClick(getAdapterPosition());
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns row taps off.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setOnStartDateChangeListener(OnStartDateChangedListener onStartDateChangeListener) {
        mOnStartDateChangedListener = onStartDateChangeListener;
    }

    public interface OnStartDateChangedListener {
        void onChange(int position);
    }

    public interface OnClickListener {
        void onClick(int position);
    }
}
