/*
 * Builds each ListView row for a chat message by checking the MessageFormat at that position and
 * choosing one of five layouts. A message with empty or null text becomes a notice row that shows
 * only the username. Messages from "Admin" use the their_* layouts and all others use the my_*
 * layouts, and each side has an image variant, where Glide loads the message text as the image
 * source, and a text variant. Each bubble shortens its timestamp the same way: today's messages
 * show only the part after the date, older ones keep the date, and both drop the last three
 * characters.
 */
package com.garlevio.bojafarmstayhotel.ui.chat.socketIO;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.garlevio.bojafarmstayhotel.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The list passed to the constructor is the data that getItem reads. The context must be an
 * Activity, because getView casts it to get a layout inflater.
 */
public class MessageAdapter extends ArrayAdapter<MessageFormat> {

    public MessageAdapter(@NonNull Context context, int resource, @NonNull List<MessageFormat> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every branch overwrites convertView with a freshly inflated layout, so the returned row
        // never reuses the view passed in.
        MessageFormat message = getItem(position);

        // TextUtils.isEmpty treats null and "" the same, and in the notice row the username field
        // carries the only text shown.
        if(TextUtils.isEmpty(message.getMessage())){
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.user_connected, parent, false);
            TextView messageBody;
            messageBody = convertView.findViewById(R.id.message_body);
            messageBody.setText(message.getUsername());
        }else if(message.getUsername().equals("Admin")){
            Log.e("TAG","PESAN BARU DATANG dari ADMIN");
            // getTipe must not be null. Only the exact string "image" picks the image layout, and
            // anything else falls to the text bubble.
            if(message.getTipe().equals("image")){
                convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.their_image, parent, false);
                TextView timeBody;
                ImageView gambarku;

                timeBody = convertView.findViewById(R.id.message_time);
                gambarku = convertView.findViewById(R.id.ivImage);

                // The message string is the load source handed to Glide, and fitCenter scales the
                // result to fit inside the ImageView while keeping its aspect ratio.
                Glide.with(getContext())
                        .load(message.getMessage())
                        .fitCenter()
                        .into(gambarku);

                Integer panjangJam = message.getTime().length();
                timeBody.setVisibility(View.VISIBLE);
                Date dateNow = new Date();
                // Both the pattern and the date use the device's default time zone and locale, so
                // "today" follows the phone's clock.
                SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
                String dNow = ft.format(dateNow);

                Log.e("TAG","Date Now : "+dNow);
                Log.e("TAG","Tipe : "+message.getTipe());
                Log.e("TAG","Time : "+message.getTime());


                // The first ten characters of the time must match yyyy-MM-dd to count as today.
                // For a 19-character time, today shows characters 11 to 15 and other days show 0
                // to 15. A time shorter than 10 characters throws at the comparison, and one
                // shorter than 14 throws in the today branch.
                if(dNow.equals(message.getTime().substring(0,10))){
                    timeBody.setText(message.getTime().substring(11,(panjangJam-3)));
                }else{
                    timeBody.setText(message.getTime().substring(0,(panjangJam-3)));
                }


            }else{
                // The text variant for Admin also fills a name label with the sender, which the
                // own-message layouts lack.
                convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.their_message, parent, false);

                TextView messageBody, timeBody, name;
                messageBody = convertView.findViewById(R.id.message_body);
                name = convertView.findViewById(R.id.name);
                timeBody = convertView.findViewById(R.id.message_time);

                Integer panjangJam = message.getTime().length();

                messageBody.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                timeBody.setVisibility(View.VISIBLE);

                messageBody.setText(message.getMessage());
                name.setText(message.getUsername());

                Date dateNow = new Date();
                SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
                String dNow = ft.format(dateNow);

                Log.e("TAG","Date Now : "+dNow);
                Log.e("TAG","Tipe : "+message.getTipe());
                Log.e("TAG","Time : "+message.getTime());

                messageBody.setText(message.getMessage());

                // The same trimming applies here: a 19-character time from today shows characters
                // 11 to 15, otherwise 0 to 15.
                if(dNow.equals(message.getTime().substring(0,10))){
                    timeBody.setText(message.getTime().substring(11,(panjangJam-3)));
                }else{
                    timeBody.setText(message.getTime().substring(0,(panjangJam-3)));
                }
            }
        }
        else{
            if(message.getTipe().equals("image")){
                // Images sent by anyone other than Admin use my_image, which has a time view but
                // no name label.
                convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.my_image, parent, false);
                TextView timeBody;

                timeBody = convertView.findViewById(R.id.message_time);
                ImageView gambarku = convertView.findViewById(R.id.ivImage);

                Glide.with(getContext())
                        .load(message.getMessage())
                        .fitCenter()
                        .into(gambarku);

                Integer panjangJam = message.getTime().length();

                timeBody.setVisibility(View.VISIBLE);
                Date dateNow = new Date();
                SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
                String dNow = ft.format(dateNow);

                Log.e("TAG","Date Now : "+dNow);
                Log.e("TAG","Tipe : "+message.getTipe());
                Log.e("TAG","Time : "+message.getTime());


                // The same today check and trimming as the other bubbles: the first ten characters
                // are compared with the device date and the last three are dropped.
                if(dNow.equals(message.getTime().substring(0,10))){
                    timeBody.setText(message.getTime().substring(11,(panjangJam-3)));
                }else{
                    timeBody.setText(message.getTime().substring(0,(panjangJam-3)));
                }
            }else{
                // Own text messages show only the body and the time, with no name view.
                convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.my_message, parent, false);

                TextView messageBody, timeBody;
                messageBody = convertView.findViewById(R.id.message_body);
                timeBody = convertView.findViewById(R.id.message_time);

                Date dateNow = new Date();
                SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
                String dNow = ft.format(dateNow);

                Log.e("TAG","Date Now : "+dNow);
                Log.e("TAG","Tipe : "+message.getTipe());
                Log.e("TAG","Time : "+message.getTime());

                Integer panjangJam = message.getTime().length();
                messageBody.setText(message.getMessage());

                if(dNow.equals(message.getTime().substring(0,10))){
                    timeBody.setText(message.getTime().substring(11,(panjangJam-3)));
                }else{
                    timeBody.setText(message.getTime().substring(0,(panjangJam-3)));
                }
            }

        }
        return convertView;
    }
}
