/*
 * Lists offers, each with agency name, date, price, type, ticket count and agency logo. Each bind
 * first writes the offer's full date-time, then may overwrite it by repeat period. Weekly offers
 * show their first period date with the time, while daily offers keep the full date-time and
 * update shared fields. Row clicks pass the offer and whether it is the unique cheapest of at
 * least three offers. setChoiceDate writes into the most recently bound holder, kept in
 * mViewHolder.
 */
package am.app.busticks.adapters;

import am.app.busticks.R;
import am.app.busticks.adapters.viewholders.OffersViewHolder;
import am.app.busticks.client.Results;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter<OffersViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater mInflater;
    private List<Results.Offer> mOffers;
    private String day,dailyDay;
    private String mDateForAvailableTickets;


    public OffersAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mOffers = new ArrayList<>();
    }


    /**
     * Set on every bind to the holder just bound, so it refers to whichever row was bound last,
     * not to a fixed position. It is null until the first bind.
     */
    OffersViewHolder mViewHolder;

    @Override
    public OffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_tour_details_company_list, parent, false);
        return new OffersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OffersViewHolder holder, int position) {

        mViewHolder = holder;

        final Results.Offer offer = mOffers.get(position);

        holder.mCompanyName.setText(offer.travel_agency.name);
        holder.mTourDate.setText(offer.getFormattedDateTime());
        holder.mTourPrice.setText(offer.price + " " + offer.getCurrencySymbol());

        // Tours show their repeat period as the type; any other offer shows its type.
        if (offer.type.equals("tour"))
            holder.mTourType.setText(offer.repeat_period);
        else
            holder.mTourType.setText(offer.type);

        // One agency, matched by exact name, gets the sale badge and a red price. All others hide
        // the badge and get a gray price; both states are set on every bind because rows are
        // recycled.
        if (offer.travel_agency.name.equals("Arshavner Akumb")) {
            holder.mSale.setVisibility(View.VISIBLE);
            holder.mTourPrice.setTextColor(Color.RED);
        } else {
            holder.mSale.setVisibility(View.GONE);
            holder.mTourPrice.setTextColor(Color.GRAY);
        }

        holder.mTourTicketsCount.setText(offer.tickets);

        Glide.with(holder.mCompanyLogo.getContext()).
                load(offer.travel_agency.thumbnail).
                into(holder.mCompanyLogo);

        holder.setOnClickListener(new OffersViewHolder.OnClickListener() {
            @Override
            public void onClick(int position) {
                if (mOnItemClickListener != null) {
                    Results.Offer offer = mOffers.get(position);
                    // isBest runs at click time over the current list, so it takes account of
                    // offers added or removed since the row was bound.
                    mOnItemClickListener.onItemClicked(offer, isBest(offer));
                }
            }
        });

        // Weekly offers with no period dates fall back to the full date-time and print the offer
        // id to standard output.
        if (offer.repeat_period.equals("regular-weekly")) {
            List<String> periodDates = offer.getPeriodDates();

            if (periodDates.size() > 0) {
                holder.mTourDate.setText(periodDates.get(0) +" "+ offer.getFormattedTime());
            } else {
                System.out.println("offerId : " + offer.id);
                holder.mTourDate.setText(offer.getFormattedDateTime());

            }
        }
        else if (offer.repeat_period.equals("regular-daily")) {

            List<String> dailyDates = offer.getDailyPeriodDates();
            if (dailyDates.size() > 0){
                // day, dailyDay and mDateForAvailableTickets are shared by all rows, so they hold the
                // values of the last daily offer bound. The row itself always shows the full
                // date-time.
                day = dailyDates.get(0);
                holder.mTourDate.setText(offer.getFormattedDateTime());
                mDateForAvailableTickets = dailyDates.get(0) + " " + offer.getFormattedTime();
                dailyDay = dailyDates.get(0);
            }else {
                day = offer.getFormattedDate();
                holder.mTourDate.setText(offer.getFormattedDateTime());
                mDateForAvailableTickets = offer.getFormattedDateTime();
                dailyDay = offer.getFormattedDate();
            }
        }else {
            holder.mTourDate.setText(offer.getFormattedDateTime());
        }
    }

    // An offer is the best only when there are at least 3 offers and it is strictly cheaper than all others
    private boolean isBest(Results.Offer input) {

        boolean best = true;

        if (mOffers.size() >= 3) {

            for (Results.Offer offer : mOffers) {
                if (input.id != offer.id) {
                    // Prices are strings, parsed as doubles on each comparison, and an offer is
                    // skipped only when its id equals the input's. With prices 10, 12 and 15,
                    // input 10 stays best and input 12 fails against 10. A second offer priced 10
                    // would make both fail.
                    if (Double.valueOf(input.price) >= Double.valueOf(offer.price)) {
                        best = false;
                        break;
                    }
                }
            }
        } else {
            best = false;
        }
        return best;
    }

    @Override
    public int getItemCount() {
        return mOffers.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Copies into the adapter's own list, so the caller's list is not shared.
     */
    public void restoreData(List<Results.Offer> offers) {
        mOffers.clear();
        mOffers.addAll(offers);
        notifyDataSetChanged();
    }

    public void addItem(Results.Offer item) {
        mOffers.add(item);
        notifyDataSetChanged();
    }

    public void addOffers(List<Results.Offer> offers) {
        mOffers.addAll(offers);
        notifyDataSetChanged();
    }

    public void clear() {
        mOffers.clear();
        notifyDataSetChanged();
    }

    /**
     * Must be called only after at least one row has been bound, since mViewHolder is null before
     * that. The full redraw it then requests rebinds the rows, and each rebind sets its own date
     * again.
     */
    public void setChoiceDate(String date){

        mViewHolder.mTourDate.setText(date);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClicked(Results.Offer offer, boolean isBest);
    }
}
