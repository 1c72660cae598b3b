/*
 * Holds one order row. The constructor finds the company logo, image layout, name, price, ticket
 * count, start date, status and delete icon, and wires two taps to one listener. Tapping the
 * delete icon calls onCancelClicked with the adapter position and the icon view; tapping anywhere
 * else on the row calls onClick with the position.
 */
package am.app.busticks.adapters.viewholders;

import am.app.busticks.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyOrdersViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout mLayoutOrderImage;
    public ImageView mCompanyLogo;
    public TextView mCompanyName;
    public TextView mTourPrice;
    public TextView mTourTicketsCount;
    public TextView mOrderStartDate;
    public TextView mOrderStatus;
    public ImageView mDeleteOrder;

    /**
     * Package-private and null until setOnClickListener is called; both tap handlers read it when
     * the tap happens.
     */
    OnClickListener mOnClickListener;

    public MyOrdersViewHolder(View itemView) {
        super(itemView);
        init(itemView);
    }

    public void init(View itemView) {
        mCompanyLogo = itemView.findViewById(R.id.image_my_order_company_logo);
        mLayoutOrderImage = itemView.findViewById(R.id.layout_my_order_offer_image);
        mCompanyName = itemView.findViewById(R.id.label_my_order_company_name);
        mTourPrice = itemView.findViewById(R.id.label_my_order_price);
        mTourTicketsCount = itemView.findViewById(R.id.label_my_order_tickets_count);
        mOrderStatus = itemView.findViewById(R.id.label_my_order_status);
        mOrderStartDate = itemView.findViewById(R.id.label_my_order_start_date);
        mDeleteOrder = itemView.findViewById(R.id.image_my_order_delete_order);

        // The icon's own listener takes the tap, so a tap on the delete icon does not also reach
        // the row's onClick.
        mDeleteOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onCancelClicked(getAdapterPosition(), v);
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener drops the tap, and getAdapterPosition can return
                // RecyclerView.NO_POSITION while the row is being removed.
                if (mOnClickListener != null)
                    mOnClickListener.onClick(getAdapterPosition());
            }
        });
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onCancelClicked(int position, View view);

        void onClick(int position);
    }
}
