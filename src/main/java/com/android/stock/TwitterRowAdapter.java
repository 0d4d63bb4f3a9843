/*
 * Binds list rows built from maps with the keys text, created_at and profile_image_url, and
 * fetches each row's thumbnail in the background. On a cache miss, getView starts an
 * ImageLoadTask. The task decodes the image off the UI thread, then in onPostExecute shrinks large
 * images and stores the result in bitmapCache under the row position. It shows the image only if
 * the ImageView's tag still names that position, because recycled views may show another row by
 * the time a download ends.
 */
package com.android.stock;

import android.content.Context;
import android.content.res.Resources;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class TwitterRowAdapter extends ArrayAdapter<HashMap<String, String>> {

	private LayoutInflater inflater;
	private List<HashMap<String, String>> items;
	private int layoutResource;
	private Context context;
	
	/**
	 * Maps "pos" plus the row position to its thumbnail. Nothing in this class removes entries,
	 * and a stored null still counts as a miss, so the next bind retries.
	 */
	private HashMap<String, Bitmap> bitmapCache;
	
	public TwitterRowAdapter(Context context, int resource,
			List<HashMap<String, String>> items, List<Bitmap> images) {
		super(context, resource, items);
		
		this.items = items;
		this.layoutResource = resource;
	    this.inflater = LayoutInflater.from(context);
	    
	    this.context = context;
	    this.bitmapCache = new HashMap<String, Bitmap>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
	    if (convertView != null)   {
	        view = convertView;
	    } else  {
	        view = inflater.inflate(layoutResource, null);
	    }

		HashMap<String, String> row = this.items.get(position);
		if(row != null) {
			ImageView thumbnail = (ImageView) view.findViewById(R.id.image);
			// The tag lets ImageLoadTask tell whether this view still shows the same row when its
			// download finishes.
			thumbnail.setTag(position);
			TextView tt1 = (TextView) view.findViewById(R.id.text1);
			TextView tt2 = (TextView) view.findViewById(R.id.text2);
			TextView tt3 = (TextView) view.findViewById(R.id.text3);
			
			tt2.setVisibility(View.GONE);
			
			String rawText = row.get("text");
			// Entities become characters again; "&amp;" is decoded last, so "&amp;lt;" ends up as
			// "&lt;".
			rawText = rawText.replaceAll("&#39;", "'");
			rawText = rawText.replaceAll("&quot;", "\"");
			rawText = rawText.replaceAll("&lt;", "<");
			rawText = rawText.replaceAll("&gt;", ">");
			rawText = rawText.replaceAll("&amp;", "&");
			tt1.setText(rawText);

			tt3.setText(row.get("created_at"));

			Bitmap bitmap = this.bitmapCache.get("pos" + position);
			if(bitmap == null) {
				if(row.get("profile_image_url") != null && !"".equals(row.get("profile_image_url"))) {
					// Only a non-empty image address starts a download, and each miss starts a new
					// task, so rebinding a row before its image arrives fetches it again.
					new ImageLoadTask(position, thumbnail, row.get("profile_image_url")).execute(context);
				}
			}
            // On a miss, bitmap is null here, which clears any image a recycled view still held
            // until the task fills it in.
            thumbnail.setImageBitmap(bitmap);
		}

	    return view;
	}

	protected class ImageLoadTask extends AsyncTask<Context, Integer, String> {
		
		Bitmap bitmap;
		String url;
		int position;
		ImageView imageView;
		
		ImageLoadTask(int position, ImageView imageView, String url) {
			super();
			this.position = position;
			this.url = url;
			this.imageView = imageView;
		}
		
		@Override
		protected String doInBackground(Context... urls) {
			// Runs on a worker thread. The stream is closed in finally even if decoding throws,
			// and the empty result is ignored because onPostExecute reads the bitmap field.
			InputStream in = FeedReader.openImageStream(this.url);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				if(in != null) {
					try {
						in.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
			return "";
		}
		
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);	
				// Checked before anything changes, since the tag is the only link between this
				// task and whichever row the view now shows.
				boolean current = Integer.valueOf(position).equals(imageView.getTag());
				
				if(bitmap != null) {
					// Both scale factors are 60 dp in pixels divided by the height, so the height
					// becomes that size and the proportions stay. At density 2, px is 120 and a
					// 240x180 image becomes 160x120.
					if(bitmap.getWidth() > 120 || bitmap.getHeight() > 90) {
						Resources r = context.getResources();
						float px = 60 * r.getDisplayMetrics().density;
						float scalex = px / bitmap.getHeight();
						float scaley = px / bitmap.getHeight();
						Matrix matrix = new Matrix();
						matrix.postScale(scalex, scaley);
						
						if(current) imageView.setImageMatrix(matrix);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					}
				}
				// Cached even when the view has moved on, so the next bind of this position needs
				// no download.
				bitmapCache.put("pos" + position, bitmap);
				if(current) imageView.setImageBitmap(bitmap);
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
