/*
 * Shows a list of chat messages, with no click handling. Each row shows the message text, its time
 * from Message.getTime, and a background that depends on who sent it. The public methods replace,
 * extend or empty the list, and each of them redraws all rows.
 */
package am.app.busticks.adapters;

import am.app.busticks.R;
import am.app.busticks.adapters.viewholders.MessagesViewHolder;
import am.app.busticks.client.Results;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<Results.Message> mMessages;

    public MessagesAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mMessages = new ArrayList<>();
    }

    @Override
    public MessagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_messages_list, parent, false);
        return new MessagesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessagesViewHolder holder, int position) {

        Results.Message message = mMessages.get(position);

        holder.mLabelMessage.setText(message.text);
        holder.mDate.setText(message.getTime());

        // Messages whose owner is exactly "user" get a white background, and every other owner
        // gets the gray one. Both branches set the background on each bind, so a recycled row
        // never keeps the previous message's color.
        if (message.owner.equals("user")) {
            holder.mMessageMainLayout.setBackgroundResource(R.color.white);
        } else {
            holder.mMessageMainLayout.setBackgroundResource(R.color.gray_company_details_bg_frame);
        }
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    /**
     * Keeps the caller's list itself, so later addMessage, addAllMessages and clear calls change
     * that list.
     */
    public void restoreData(ArrayList<Results.Message> messages) {
        mMessages = messages;
        notifyDataSetChanged();
    }

    public void addMessage(Results.Message item) {
        mMessages.add(item);
        notifyDataSetChanged();
    }

    public void addAllMessages(ArrayList<Results.Message> messages) {
        mMessages.addAll(messages);
        notifyDataSetChanged();
    }

    public void clear() {
        mMessages.clear();
        notifyDataSetChanged();
    }
}
