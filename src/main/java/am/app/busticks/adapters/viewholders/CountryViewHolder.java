/*
 * Binds one country row of a RecyclerView: the constructor looks up the cover image, flag and name
 * views once. A tap anywhere on the row goes to the listener as the row's adapter position, and
 * setOnClickListener can be called after construction because the listener is read at tap time.
 */
package am.app.busticks.adapters.viewholders;

import am.app.busticks.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CountryViewHolder extends RecyclerView.ViewHolder {
    public TextView mTxtCountryName;
    public ImageView mImageCountry;
    public ImageView mImageFlag;
    OnClickListener mOnClickListener;

    public CountryViewHolder(View itemView) {
        super(itemView);
        init(itemView);
    }

    public void init(View itemView) {
        mImageCountry = itemView.findViewById(R.id.image_country);
        mImageFlag = itemView.findViewById(R.id.image_country_flag);
        mTxtCountryName = itemView.findViewById(R.id.label_country_name);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are dropped, and the position can be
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
        void onClick(int position);
    }
}
