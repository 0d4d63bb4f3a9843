/*
 * Binds news-feed items to rows that hold an image and three text views; each item is a map with
 * title, description, pubDate and image keys. getView fills the texts and hides the description
 * when it is blank or the NEWS_TITLE_ONLY preference is set. It shows any bitmap cached for that
 * position; otherwise it starts an ImageLoadTask. The task downloads and decodes the image off the
 * main thread, crops and scales it, and stores it in the per-position cache. It draws the image
 * only if the view's tag still holds its position, because a recycled view may by then show
 * another row.
 */
package com.android.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class RssRowAdapter extends ArrayAdapter<HashMap<String, String>> {

	/**
	 * The same list passed to ArrayAdapter, read directly by getView.
	 */
	private List<HashMap<String, String>> items;
	private LayoutInflater inflater;
	private int layoutResource;
	/**
	 * Keyed "pos" plus the row index, so entries belong to positions rather than URLs. A null
	 * value is stored when an image is too small or does not decode.
	 */
	private HashMap<String, Bitmap> imageCache;
	private Context context;

	public RssRowAdapter(Context context, int layoutResource, List<HashMap<String, String>> objects) {
		super(context, layoutResource, objects);
		
		this.items = objects;
		this.layoutResource = layoutResource;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.imageCache = new HashMap<String, Bitmap>();

	}

	protected class ImageLoadTask extends AsyncTask<Context, Integer, String> {

		String url;
		int position;
		Bitmap bitmap;
		ImageView imageView;

		ImageLoadTask(int position, ImageView imageView, String url) {
			this.position = position;
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected String doInBackground(Context... arg0) {
			// Protocol-relative URLs such as "//host/a.jpg" get an http scheme before opening.
			if (url.startsWith("//")) url = "http:" + url;
			InputStream in = FeedReader.openImageStream(url);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed in finally whether decoding succeeds or throws.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return "";
		}


		@Override
		protected void onPostExecute(String result) {

			try {
			super.onPostExecute(result);
			
			if (bitmap != null) {
				// Images under 25 pixels on either side are dropped and cached as null.
				if (bitmap.getWidth() < 25 || bitmap.getHeight() < 25) {
					bitmap = null;
				} else {
					// The target height is 80 density-independent pixels, so on a density-2 screen
					// a 400-pixel-tall image gets a scale of 160/400 = 0.4.
					float targetImgHeight = context.getResources().getDisplayMetrics().density*80;
					float scale = targetImgHeight/bitmap.getHeight();
					Matrix matrix = new Matrix();
				    matrix.postScale(scale, scale);
				    imageView.setImageMatrix(matrix);
				    // Crops a square with sides equal to the shorter side from the top-left corner, then
				    // applies the scale.
				    int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
				    // For example, a 600x400 image at scale 0.4 is cut to its top-left 400x400
				    // square, which ends up 160x160.
				    bitmap = Bitmap.createBitmap(bitmap, 0, 0, side, side, matrix, true);
				}
			}
		    
		    // Cached before the tag check, so a result for a row that has scrolled away is reused
		    // when the row comes back.
		    imageCache.put("pos"+position, bitmap);
			
		    // getView retags a recycled view with its new position. A mismatch means this view now
		    // shows another row, so the bitmap must not be drawn on it.
		    if (!Integer.valueOf(position).equals(imageView.getTag())) {
		    	return;
		    }
			
		    if (bitmap!= null) {
		    	RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
		    	// The corner radius is one eighth of the longer side, e.g. 20 for a 160x160
		    	// bitmap.
		    	dr.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 8.0f);
		    	imageView.setImageDrawable(dr);
		    } else {
		    	// With no bitmap the view is cleared rather than left showing an earlier row's
		    	// picture.
		    	imageView.setImageBitmap(bitmap);
		    }
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}	
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		View rowView = convertView;

		if (rowView == null) {
			// A row is inflated only when no recycled view is offered.
			rowView = this.inflater.inflate(this.layoutResource, null);
		}
		
		final HashMap<String, String> item = items.get(position);
		
		if (item != null) {
			
			final ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
			TextView textView1 = (TextView) rowView.findViewById(R.id.text1);
			TextView textView2 = (TextView) rowView.findViewById(R.id.text2);
			TextView textView3 = (TextView) rowView.findViewById(R.id.text3);

			if (item.get("description") == null || "".equals(item.get("description").trim()))
			{
				textView2.setText("");
				// The preference check below sets visibility again. When title-only mode is off, a
				// blank description therefore shows as an empty visible view.
				textView2.setVisibility(View.GONE);
			} else
			{
				textView2.setText(item.get("description")); 
			}
			
			textView1.setText(item.get("title"));
			textView3.setText(item.get("pubDate"));
			
			// The preference is read again on every bind.
			SharedPreferences prefs = context.getSharedPreferences(
					"MY_PORTFOLIO_TITLES", android.content.Context.MODE_PRIVATE);

			if (prefs.getBoolean("NEWS_TITLE_ONLY", false))
			{
				textView2.setVisibility(View.GONE);
			} else
			{
				textView2.setVisibility(View.VISIBLE);
			}
			
			// The tag is set before any task starts, so a task started below compares against this
			// position.
			imageView.setTag(position);
			final Bitmap bitmap = imageCache.get("pos"+position);	
			
			// A cached null also lands here, so an image that was too small or failed to decode is
			// fetched again on each bind.
			if (bitmap == null && item.get("image") != null && !"".equals(item.get("image"))) {
				ImageLoadTask task = new ImageLoadTask(position, imageView, item.get("image"));
		     	task.execute(context);
			}


			// Draws a cached bitmap at once; with none, the view stays cleared until a task
			// finishes.
			if (bitmap!= null) {
		    	RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
		    	dr.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 8.0f);
		    	imageView.setImageDrawable(dr);
		    } else {
		    	imageView.setImageBitmap(bitmap);
		    }
		}
		
		return rowView;
	}
}
