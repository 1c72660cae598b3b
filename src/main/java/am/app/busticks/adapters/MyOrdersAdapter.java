/*
 * Shows the user's orders, each with company title, price and currency, ticket count, state, start
 * date and logo. Each bind decides whether the cancel control is visible from the order state and
 * from how far off the travel date is. addOrders keeps the whole list sorted by id, highest first,
 * while addItem appends without sorting. Row clicks and cancel clicks reach the listener as the
 * order at the clicked position.
 */
package am.app.busticks.adapters;

import am.app.busticks.R;
import am.app.busticks.adapters.viewholders.MyOrdersViewHolder;
import am.app.busticks.client.Results;
import am.app.busticks.utils.DateUtils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyOrdersAdapter extends RecyclerView.Adapter<MyOrdersViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater mInflater;
    private List<Results.Order> mOrders;

    public MyOrdersAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mOrders = new ArrayList<>();
    }

    @Override
    public MyOrdersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_my_order_new, parent, false);
        return new MyOrdersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyOrdersViewHolder holder, int position) {

        final Results.Order order = mOrders.get(position);

        holder.mCompanyName.setText(order.offer.title.trim());
        holder.mTourPrice.setText(order.offer.price + " " + order.offer.getCurrencySymbol());
        holder.mTourTicketsCount.setText(order.tickets);
        // State codes use underscores between words; these are shown as spaces.
        holder.mOrderStatus.setText(order.order_state.replaceAll("_", " "));
        holder.mOrderStartDate.setText(order.getFormattedDateTime());

        Glide.with(holder.mCompanyLogo.getContext()).load(order.offer.thumbnail).into(
                holder.mCompanyLogo);

        Long travelDate = DateUtils.dateToMilliseconds(order.offer_start_date);
        Long now = DateUtils.getCurrentTimeMillis();
        // 48 hours in milliseconds: 48 * 60 * 60 * 1000 = 172,800,000. The L suffix makes the
        // product a long.
        Long hours48 = 48 * 60 * 60 * 1000L;

        // Cancelling is offered only for orders that are not cancelled and whose travel starts at
        // least 48 hours from now. A start 30 hours away hides the control, 72 hours away shows
        // it, and a start already past gives a negative difference and hides it too. Visibility is
        // set on every bind because rows are recycled.
        if (order.order_state.equals("cancelled")) {

            holder.mDeleteOrder.setVisibility(View.GONE);

        } else {

            if (travelDate - now < hours48) {
                holder.mDeleteOrder.setVisibility(View.GONE);
            } else {
                holder.mDeleteOrder.setVisibility(View.VISIBLE);
            }
        }

        holder.setOnClickListener(new MyOrdersViewHolder.OnClickListener() {
            @Override
            public void onClick(int position) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(mOrders.get(position));
                }
            }

            @Override
            public void onCancelClicked(int position, View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onCancelClicked(mOrders.get(position), view);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    /**
     * Appends without sorting, so an item added here keeps its place until the next addOrders call
     * re-sorts.
     */
    public void addItem(Results.Order item) {
        mOrders.add(item);
        notifyDataSetChanged();
    }

    public void addOrders(List<Results.Order> orders) {

        mOrders.addAll(orders);
        // Sorts by descending id: the comparator returns t2.id - t1.id, so ids 3, 7, 5 end up as
        // 7, 5, 3. The whole list is re-sorted on each call, including items added earlier.
        Collections.sort(mOrders, new Comparator<Results.Order>() {
            @Override
            public int compare(Results.Order t1, Results.Order t2) {
                return t2.id - t1.id;
            }
        });
        notifyDataSetChanged();
    }

    public void clear() {
        mOrders.clear();
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClicked(Results.Order order);

        void onCancelClicked(Results.Order order, View v);
    }
}
