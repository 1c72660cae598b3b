/*
 * Plain mutable holder for one company entry: an int id plus name, logo reference and tour date,
 * price, ticket count and type, each read and set through a matching accessor pair. Nothing is
 * validated or converted, and fields stay null until set.
 */
package am.app.busticks.models;

public class Company {
    int mId;
    String mName;
    String mCompanyLogo;
    /**
     * Date, price and ticket count are kept as raw strings, so this class does no parsing or range
     * checks.
     */
    String mTourDate;
    String mTourPrice;
    String mTourTicketsCount;
    String mTourType;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCompanyLogo() {
        return mCompanyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        mCompanyLogo = companyLogo;
    }

    public String getTourDate() {
        return mTourDate;
    }

    public void setTourDate(String tourDate) {
        mTourDate = tourDate;
    }

    public String getTourPrice() {
        return mTourPrice;
    }

    public void setTourPrice(String tourPrice) {
        mTourPrice = tourPrice;
    }

    public String getTourTicketsCount() {
        return mTourTicketsCount;
    }

    public void setTourTicketsCount(String tourTicketsCount) {
        mTourTicketsCount = tourTicketsCount;
    }

    public String getTourType() {
        return mTourType;
    }

    public void setTourType(String tourType) {
        mTourType = tourType;
    }
}
