/*
 * Holds the views of one news row inflated from rss_feed_row_image: the clickable top layout,
 * title (text1), description (text2), date (text3) and image, which NewsAdapter fills.
 */
package app.defaults;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.stock.R;

/**
 * ViewHolder for news feed items in the main news list.
 */
public class NewsViewHolder extends RecyclerView.ViewHolder{

    LinearLayout layout;
    TextView titleView, descriptionView, dateView;
    ImageView imageView;

    public NewsViewHolder(LayoutInflater inflater, ViewGroup parent){
        // Passing parent with attachToRoot false gives the row its layout params; RecyclerView
        // attaches the view itself.
        super(inflater.inflate(R.layout.rss_feed_row_image, parent, false));
        layout    = (LinearLayout)itemView.findViewById(R.id.topLayout);
        titleView    = (TextView)itemView.findViewById(R.id.text1);
        descriptionView = (TextView)itemView.findViewById(R.id.text2);
        dateView    = (TextView)itemView.findViewById(R.id.text3);
        imageView = (ImageView)itemView.findViewById(R.id.image);
    }
}
