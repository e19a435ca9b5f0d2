/*
 * Supplies a RecyclerView with chat rows built from a list of Chat items, giving each item one of
 * three layouts. getItemViewType sorts each item: type "CHAT" sent by the current username goes
 * right, other "CHAT" items go left, and any other type goes center. onCreateViewHolder inflates
 * the layout for that code, and onBindViewHolder fills in the message and time text. The
 * constructor stores the caller's list itself, so getItemCount and binding follow whatever that
 * list holds.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevio.bojafarmstayhotel.R;
import com.garlevio.bojafarmstayhotel.ui.chat.Chat;

import java.util.List;

public class RecyclerViewChatAdapter extends RecyclerView.Adapter<RecyclerViewChatAdapter.ViewHolder> {

    /**
     * These codes are returned by getItemViewType and checked in onCreateViewHolder; any value
     * other than 0 or 1 gets the center layout.
     */
    public static final int MSG_TYPE_LEFT = 0;
    public static final int MSG_TYPE_RIGHT = 1;
    public static final int MSG_TYPE_CENTER = 2;
    Boolean test = true;


    private List<Chat> mChat;

    private String imageUrl;
    private String username;

    /**
     * username decides which side a CHAT item lands on, and a null value is filled in later by
     * getItemViewType.
     */
    public RecyclerViewChatAdapter(List<Chat> mChat, String imageUrl, String username){
        this.mChat = mChat;
        this.imageUrl = imageUrl;
        this.username = username;
    }

    @NonNull
    @Override
    public RecyclerViewChatAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == MSG_TYPE_LEFT){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_left, parent, false);
            return new RecyclerViewChatAdapter.ViewHolder(view);
        } else if(viewType == MSG_TYPE_RIGHT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_right, parent, false);
            return new RecyclerViewChatAdapter.ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_center, parent, false);
            return new RecyclerViewChatAdapter.ViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewChatAdapter.ViewHolder holder, int position) {
        // The holder's views come from whichever of the three layouts was inflated for this
        // position's view type.
        Chat chat = mChat.get(position);
        holder.show_message.setText(chat.getMessage());
        holder.time_message.setText(chat.getTime());
    }

    @Override
    public int getItemCount() {
        return mChat.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView show_message;
        public ImageView profile_image;
        public TextView time_message;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // All three layouts need views with these ids, because every holder looks them up the
            // same way whatever layout it wraps.
            show_message = itemView.findViewById(R.id.show_message);
            time_message = itemView.findViewById(R.id.time_message);
        }
    }

    @Override
    public int getItemViewType(int position) {

        Chat chat = mChat.get(position);

        // This replaces a null username on the adapter itself, so this call and every later one
        // compare senders with "demo".
        if (username == null) {
            username = "demo";
        }

        // getType must not be null. For example, a "CHAT" item whose sender equals username gives
        // 1, a "CHAT" item with another or null sender gives 0, and any other type gives 2.
        if (chat.getType().equals("CHAT")) {
            if (chat.getSender() != null &&chat.getSender().equals(username)) {
                return MSG_TYPE_RIGHT;
            } else {
                return MSG_TYPE_LEFT;
            }
        } else {
            return MSG_TYPE_CENTER;
        }
    }
}
