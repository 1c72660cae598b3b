/*
 * Holds one message row's views: the outer layout, the message text and its date label. Each is
 * found once in the constructor so that binding code can fill them without repeated lookups, and
 * there is no click handling.
 */
package am.app.busticks.adapters.viewholders;

import am.app.busticks.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessagesViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout mMessageMainLayout;
    public TextView mLabelMessage;
    public TextView mDate;

    public MessagesViewHolder(View itemView) {
        super(itemView);
        init(itemView);
    }

    public void init(View itemView) {
        mMessageMainLayout = itemView.findViewById(R.id.layout_message_main);
        mLabelMessage = itemView.findViewById(R.id.label_item_message);
        mDate = itemView.findViewById(R.id.label_item_message_date);
    }
}
