/*
 * Binds a list of string maps (keys "title", "description", "pubDate", "image", "link") to
 * NewsViewHolder rows, loading each row's image in an ImageLoadTask. The context field is set in
 * onCreateViewHolder and then used by binding and by the task. Downloaded images are scaled,
 * cropped square and cached in bitmapCache by row position. The image view's tag carries the bound
 * position, so a task finishing after its row was recycled for another item caches its bitmap but
 * leaves the view alone. A tap opens the item's link, and a long press offers to share it.
 */
package app.defaults;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.android.stock.FeedReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter for news feed items. Binds title, description, date,
 * and image views for each row.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder>{

    /**
     * Feed entries by row position; the list passed to the constructor is stored as is, not
     * copied.
     */
    private List<HashMap<String, String>> items;
    /**
     * Taken from the parent in onCreateViewHolder; binding, dialogs and image tasks all rely on it
     * being set there first.
     */
    Context context;
            /**
             * Keys are "pos" plus the row position, so the cache belongs to positions, not items.
             * A null stored for a rejected image reads the same as a missing key.
             */
            HashMap<String,Bitmap> bitmapCache;

    public NewsAdapter(List<HashMap<String,String>> colorsList){

        this.items = colorsList;
        bitmapCache = new HashMap<>();
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, final int position) {

        // A null list binds nothing; getItemCount still calls items.size().
        if(items==null)return;

        // Marks the view with the position now bound; ImageLoadTask compares against this tag
        // before touching the view.
        holder.imageView.setTag(position);
        Map item = items.get(position);
        if(item!=null) {
            // Hides the description for null, empty or whitespace-only text; the visibility is
            // settled again after the title-only check below.
            if(item.get("description")==null || "".equals(((String)item.get("description")).trim())) {
                holder.descriptionView.setVisibility(View.GONE);
            }else {
                String description = (String) item.get("description");
                holder.descriptionView.setText(description);

            }
            holder.titleView.setText((CharSequence) item.get("title"));
            holder.dateView.setText((CharSequence) item.get("pubDate"));
            // A rejected image is cached as null, so its row starts a new download each time it
            // binds.
            Bitmap bitmap = bitmapCache.get("pos"+position);
            if(bitmap==null && item.get("image")!=null && !"".equals(item.get("image"))) {
                new ImageLoadTask(position, holder.imageView, (String)item.get("image")).execute(context);
            }

            if(bitmap!=null){
                RoundedBitmapDrawable roundedBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(holder.imageView.getResources(), bitmap);
                // Corner radius is one eighth of the longer side, e.g. a 160x160 bitmap gets a
                // radius of 20.
                roundedBitmapDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 8.0f);

                holder.imageView.setImageDrawable(roundedBitmapDrawable);
            }else{
                // bitmap is null here, so this clears any image left over from the row's previous
                // item.
                holder.imageView.setImageBitmap(bitmap);
            }
        }

        // The file "MY_PORTFOLIO_TITLES" is opened with mode 0 (private). This runs after the
        // description check above and shows the description only when there is one.
        if(context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0).getBoolean("NEWS_TITLE_ONLY", false)){
            // The title-only preference hides the description whatever the item holds. Otherwise
            // it is made visible again, because a recycled holder may still carry GONE from an
            // item without a description.
            holder.descriptionView.setVisibility(View.GONE);
        }else if(item!=null && item.get("description")!=null && !"".equals(((String)item.get("description")).trim())){
            holder.descriptionView.setVisibility(View.VISIBLE);
        }

        // The listeners capture the position at bind time and read items again when the event
        // fires.
        holder.layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                try{
                    HashMap<String,String> item = items.get(position);
                    String link = item.get("link");
                    // Any failure, such as no app able to open the link, is caught below and only
                    // printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    ((Activity)view.getContext()).startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

        });

        holder.layout.setOnLongClickListener(
            new View.OnLongClickListener(){

                @Override
                public boolean onLongClick(View view) {

                    HashMap<String,String> item = items.get(position);
                    String link = item.get("link");
                    String title = item.get("title");
                    // A missing description is shared as an empty string.
                    final String shareText = (item.get("description") != null ? item.get("description") : "") + "\n\n"+link;
                    // This local array shadows the items field for the rest of the method.
                    String[] items = new String[] {
                        "Share news item with"
                    };

                    // One option in a dialog titled with the news title; choosing it sends the
                    // description and link as plain text through the system chooser.
                    new AlertDialog.Builder(context)
                        .setTitle(
                                title
                                ).setItems(items, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                        share.setType("text/plain");
                                        share.putExtra(android.content.Intent.EXTRA_SUBJECT, "News item: "+title);
                                        share.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

                                        // start with a chooser dialog
                                        context.startActivity(Intent.createChooser(share, "Share with"));
                                    }
                        }).show();
                    // Returning true reports the long press as consumed.
                    return true;
                }
            });
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            // Saved for use by onBindViewHolder and ImageLoadTask.
            context = parent.getContext();
        return new NewsViewHolder(LayoutInflater.from(parent.getContext()),parent);

    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    /**
     * Downloads one row's image off the main thread, then scales, crops, caches and shows it on
     * the main thread.
     */
    protected class ImageLoadTask extends AsyncTask<Context, Integer, String>{


        int position;
        Bitmap bitmap;
        ImageView imageView;
        String imageUrl;

        ImageLoadTask(int position, ImageView imageView, String url){
            this.position = position;
            this.imageUrl = url;
            this.imageView = imageView;
        }

        @Override
        protected String doInBackground(Context... ctx){
            // Lade herunter Bild asynchron
            if(imageUrl.startsWith("//")) imageUrl = "http:"+imageUrl;
            try (InputStream in = FeedReader.openImageStream(imageUrl)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result){
            // Prüfe Ergebnis
            try{
                super.onPostExecute(result);

                // Images narrower or shorter than 25 pixels are dropped and cached as null.
                if((bitmap==null) || (bitmap.getWidth()<25) || (bitmap.getHeight()<25)){
                    bitmap = null;
                }else {
                    int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

                    if(screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE){
                        screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    }
                    float dpHeight = 80;
                    // The scale that brings the height to 80dp. With density 2 and a 300x200 image
                    // it is 2*80/200 = 0.8.
                    float scale = context.getResources().getDisplayMetrics().density * dpHeight/(float)bitmap.getHeight();

                    // Scale to 80dp height and crop to a square from the left edge
                    final Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);

                    if (Integer.valueOf(position).equals(imageView.getTag())) imageView.setImageMatrix(matrix);
                    int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    // Takes the square of side min(width, height) from the top-left corner and
                    // scales it. The 300x200 example crops to 200x200 and ends up 160x160.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, side, side, matrix, true );
                }
                // Cached before the tag check, so a later bind of this position reuses the image
                // even if the row was recycled meanwhile.
                bitmapCache.put("pos"+position, bitmap);
                // Leaves the view alone if it is now bound to a different position.
                if (!Integer.valueOf(position).equals(imageView.getTag())) return;

                if(bitmap!=null){
                    RoundedBitmapDrawable roundedBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
                    roundedBitmapDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 8.0f);

                    imageView.setImageDrawable(roundedBitmapDrawable);
                }else{
                    imageView.setImageBitmap(bitmap);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }
}
