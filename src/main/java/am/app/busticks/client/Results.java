/*
 * Groups the shapes of the server's responses as public inner classes whose fields are named like
 * the response keys. Helpers on Offer and Order turn raw strings into display text. Offer's date
 * helpers build lists of upcoming session dates: weekly ones step a week at a time up to the end
 * date, daily ones step a day for at most thirty days, and both keep only times after the current
 * clock. The inner classes are not static, so outside code needs an enclosing Results instance to
 * create one.
 */
package am.app.busticks.client;

import am.app.busticks.R;
import am.app.busticks.utils.DateUtils;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Results implements Serializable {

    public Results() {

    }

    /**
     * Lets outside code get a Message, which as a non-static inner class needs an enclosing
     * Results instance.
     */
    public Message getMessageInstance() {
        return new Message();
    }

    public class Country implements Serializable {
        public String iso;
        public String nicename;
        public String flag_url;
        public String cover_url;
    }

    /**
     * The helpers below keep only the text before the first space of date.
     */
    public class Date implements Serializable {
        public String date;
        public int timezone_type;
        public String timezone;
    }

    public class Destination implements Serializable {
        public int id;
        public boolean is_favorite;
        public ArrayList<String> destination;
        public ArrayList<String> images;
        public ArrayList<String> slider_images;
        public String country;
        public String thumbnail;
        public List<Offer> offers;
        public ArrayList<Translations> translations;
    }

    public class Agency implements Serializable {
        public String name;
        public String is_active;
        public String thumbnail;
    }

    public class Offer implements Serializable {
        public int id;
        public String type;
        public String currency;
        public AvailableTickets available_tickets;
        public ArrayList<String> slider_images;
        public ArrayList<String> images;
        public String tickets;
        public String thumbnail;
        public String duration;
        public ArrayList<String> destinations;
        public String title;
        public String timezone;
        public String total_places;
        public String next_session_date;
        public String price;
        public Date start_date;
        public Date end_date;
        public String repeat_period;
        public String start_time;
        public Agency travel_agency;
        public ArrayList<Translations> translations;
        public boolean crossing_border;
        public String day_of_week;

        public Offer() {
        }

        /**
         * Joins destinations with ", ". For ["A", "B"] it builds "A, B, " and then cuts from the
         * last comma, giving "A, B". An empty list gives "", and destinations must not be null.
         */
        public String getFormattedDestinations() {
            StringBuilder destinationsFormatted = new StringBuilder();
            for (String dest : destinations) {
                destinationsFormatted.append(dest).append(", ");
            }
            // strip the trailing separator, if any was appended
            if (destinationsFormatted.length() > 0) {
                destinationsFormatted.delete(destinationsFormatted.lastIndexOf(","), destinationsFormatted.length());
            }
            return destinationsFormatted.toString();
        }

        /**
         * Reads duration as whole hours and splits it into weeks, days and hours, skipping zero
         * parts and picking singular or plural strings. For 200: weeks 200/168 = 1, days
         * (200-168)/24 = 1, hours 200-168-24 = 8. A non-numeric duration returns start_time
         * instead, and a zero or negative total gives "".
         */
        public String getFormattedDuration(Context context) {
            int totalDuration;
            try {
                totalDuration = Integer.valueOf(duration);
            } catch (Exception e) {
                return start_time;
            }
            StringBuilder formatedDuration = new StringBuilder();
            int weeks = totalDuration / 168;
            int days = (totalDuration - weeks * 7 * 24) / 24;
            int hours = totalDuration - weeks * 7 * 24 - days * 24;
            if (weeks > 0) {
                formatedDuration.append(weeks).append(" ");
                if (weeks > 1)
                    formatedDuration.append(context.getResources().getString(R.string.weeks));
                else
                    formatedDuration.append(context.getResources().getString(R.string.week));
            }
            if (days > 0) {
                formatedDuration.append(" ").append(days).append(" ");
                if (days > 1)
                    formatedDuration.append(context.getResources().getString(R.string.days));
                else
                    formatedDuration.append(context.getResources().getString(R.string.day));
            }
            if (hours > 0) {
                formatedDuration.append(" ").append(hours).append(" ");
                if (hours > 1)
                    formatedDuration.append(context.getResources().getString(R.string.hours));
                else
                    formatedDuration.append(context.getResources().getString(R.string.hour));
            }
            // trim removes the leading space that the days or hours part adds when no weeks part
            // comes before it.
            return formatedDuration.toString().trim();
        }

        public String getFormattedTime() {
            // Drops the last colon-separated part, so "10:30:00" becomes "10:30"; a non-null
            // start_time must contain a colon.
            return start_time != null ? start_time.substring(0, start_time.lastIndexOf(":")) : "";
        }

        public String getFormattedDate() {
            // Gives "" when start_date or its date is null; a non-null date must contain a space.
            return start_date != null && start_date.date != null ? start_date.date.substring(0, start_date.date.indexOf(" ")) : "";
        }

        /**
         * For weekly offers, returns the first upcoming session date, or the start date when none
         * remain; other offers use the start date. repeat_period must be non-null.
         */
        public String getFilterDate() {
            if (repeat_period.equals("regular-weekly")) {
                List<String> datesList = getPeriodDates();
                return datesList.size() > 0 ? datesList.get(0) : getFormattedDate();
            } else {
                return getFormattedDate();
            }
        }

        public String getFormattedStartDateTime() {
            return getFormattedDate() + " " + getFormattedTime();
        }

        public String getFormattedDateTime() {
            return next_session_date + " " + getFormattedTime();
        }

        public String getFormattedNextDateTime() {
            return next_session_date + " " + getFormattedTime();
        }

        public String getCurrencySymbol() {
            String sign;
            // Maps four currency codes to their symbols and returns any other code unchanged; a
            // null currency throws NullPointerException in the switch.
            switch (currency) {
                case "USD":
                    sign = "$";
                    break;
                case "EUR":
                    sign = "€";
                    break;
                case "GBP":
                    sign = "£";
                    break;
                case "AMD":
                    sign = "֏";
                    break;
                default:
                    sign = currency;
                    break;
            }
            return sign;
        }

        /**
         * For "regular-weekly" offers, starts at the date DateUtils.getNextFirstWeekDate gives for
         * day_of_week from the start date. It steps one week at a time while before the extended
         * end date and keeps only dates later than now. Other repeat periods give an empty list.
         */
        public List<String> getPeriodDates() {
            List<String> periodDates = new ArrayList<>();
            if (repeat_period.equals("regular-weekly")) {
                long firstDate = DateUtils.getNextFirstWeekDate(start_date.date.substring(0, start_date.date.indexOf(" ")), day_of_week);
                // end date plus six hours
                long lastDate = DateUtils.dateToMilliseconds(end_date.date.substring(0, start_date.date.indexOf(" ")))
                        + 6 * android.text.format.DateUtils.HOUR_IN_MILLIS;

                long increment = android.text.format.DateUtils.WEEK_IN_MILLIS;
                long currentTime = System.currentTimeMillis();
                for (long i = firstDate; i < lastDate; i += increment) {
                    if (i > currentTime)
                        periodDates.add(DateUtils.getFormattedDate(i));
                }
            }
            return periodDates;
        }

        /**
         * For "regular-daily" offers, starts at DateUtils.getNextDay and steps one day at a time
         * up to the earlier of the end date and thirty days from now. Only times after now are
         * kept, so the list holds at most 30 dates; other periods give an empty list.
         */
        public List<String> getDailyPeriodDates() {
            List<String> periodDates = new ArrayList<>();
            if (repeat_period.equals("regular-daily")) {
                long firstDate = DateUtils.getNextDay();
                long currentTime = System.currentTimeMillis();
                long increment = android.text.format.DateUtils.DAY_IN_MILLIS;
                long endOf30Day = currentTime + 30L * increment;
                long lastDate = Math.min(DateUtils.dateToMilliseconds(end_date.date), endOf30Day);

                for (long i = firstDate; i < lastDate; i += increment) {
                    if (i > currentTime)
                        periodDates.add(DateUtils.getFormattedDate(i));
                }
            }
            return periodDates;
        }

        /**
         * Daily counterpart of getFilterDate: the first upcoming daily date, or the start date
         * when none remain or the offer is not daily.
         */
        public String getDailyFilterDate() {
            if (repeat_period.equals("regular-daily")) {
                List<String> datesList = getDailyPeriodDates();
                return datesList.size() > 0 ? datesList.get(0) : getFormattedDate();
            } else {
                return getFormattedDate();
            }
        }
    }

    public class Order implements Serializable {
        public int id;
        public String url;
        public String tickets;
        public String user_ticket_id;
        public String offer_start_date;
        public String order_state;
        public Offer offer;

        /**
         * Drops the final colon-separated part, so a value ending in hh:mm:ss ends in hh:mm; gives
         * "" when offer_start_date is null.
         */
        public String getFormattedDateTime() {
            return offer_start_date != null ? offer_start_date.substring(0, offer_start_date.lastIndexOf(":")) : "";
        }

        public String getFormattedDate() {
            // TextUtils.isEmpty covers both null and "", and both give ""; otherwise the text
            // before the first space is kept.
            return !TextUtils.isEmpty(offer_start_date) ? offer_start_date.substring(0, offer_start_date.indexOf(" ")) : "";
        }
    }

    public class AvailableTickets {
        public String available_tickets;
    }

    public class Message implements Serializable {
        public int id;
        public String owner;
        public String created_at;
        public String text;

        public String getTime() {
            return DateUtils.dateByTimezone(created_at);
        }
    }

    public class MailVerification {
        private int email_confirmed;

        /**
         * Only the value 1 counts as confirmed; 0 or any other number makes this false.
         */
        public boolean isValid() {
            return email_confirmed == 1;
        }
    }

    public class Translations implements Serializable {
        public String title;
        public String lang;
        public String description;
    }

    public class OrderForUrl implements Serializable {
        public String url;
        /** The server's message when it refuses the order. */
        public String error;

    }
}
