/*
 * Carries one tour's details (name, images, places, price, dates, schedule) across Android
 * component boundaries as a Parcelable. writeToParcel flattens the fields in a fixed sequence, and
 * the protected constructor, reached through CREATOR, reads them back in that same sequence.
 */
package am.app.busticks.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Tour implements Parcelable {

    int mId;
    String mName;
    String mThumbnail;
    ArrayList<String> mImages;
    String mTotal_places;
    String mTickets;
    String mPrice;
    String mCurrency;
    String mType;
    String mRepeatPeriod;
    String mStartDate;
    String mEndDate;
    String mDayOfWeek;
    /**
     * A separate field from mStartDate; each is written and read at its own position.
     */
    String mStarTDate;
    String mDuration;

    /**
     * Fields are read strictly in the order writeToParcel wrote them, so a field added, removed or
     * moved in one method must change the same way in the other, or every later field reads
     * misaligned data.
     */
    protected Tour(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mThumbnail = in.readString();
        mImages = in.createStringArrayList();
        mTotal_places = in.readString();
        mTickets = in.readString();
        mPrice = in.readString();
        mCurrency = in.readString();
        mType = in.readString();
        mRepeatPeriod = in.readString();
        mStartDate = in.readString();
        mEndDate = in.readString();
        mDayOfWeek = in.readString();
        mStarTDate = in.readString();
        mDuration = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mThumbnail);
        dest.writeStringList(mImages);
        dest.writeString(mTotal_places);
        dest.writeString(mTickets);
        dest.writeString(mPrice);
        dest.writeString(mCurrency);
        dest.writeString(mType);
        dest.writeString(mRepeatPeriod);
        dest.writeString(mStartDate);
        dest.writeString(mEndDate);
        dest.writeString(mDayOfWeek);
        dest.writeString(mStarTDate);
        dest.writeString(mDuration);
    }

    public static final Parcelable.Creator<Tour> CREATOR = new Parcelable.Creator<Tour>() {
        @Override
        public Tour createFromParcel(Parcel in) {
            return new Tour(in);
        }

        @Override
        public Tour[] newArray(int size) {
            return new Tour[size];
        }
    };
}
