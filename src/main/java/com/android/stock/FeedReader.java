/*
 * Shows news headlines for a stock symbol taken from the launching intent. onCreate builds the
 * feed URL and calls loadFeed, which shows a progress dialog and parses the RSS feed on a
 * background thread into the shared items list. It then posts updateListRunnable to the
 * main-thread handler, which binds NewsItemAdapter and dismisses the dialog. Each item is a string
 * map keyed by title, link, description, pubDate and image. Row clicks open the link in a browser,
 * and the context menu either saves the page text to the reading list or sends the item by email;
 * the static parsing and image helpers touch no activity state.
 */
package com.android.stock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Xml;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;

public class FeedReader extends Activity {
	private ProgressDialog progressDialog;
	private String feedUrl;
	private ListView listView;
	/**
	 * Written by the loader thread and read on the UI thread by the runnable, the row click
	 * listener and both context-menu methods; it stays null until the first load finishes, so
	 * those paths rely on loading having completed.
	 */
	List<HashMap<String, String>> items;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there and may touch views.
	 */
	final Handler handler = new Handler();
	private Context context = this;

	/**
	 * Fills the list with the loaded feed items once loading has finished.
	 */
	final Runnable updateListRunnable = new Runnable() {
		public void run() {
			// The alert appears only when the feed yields exactly one item whose title contains
			// the not-found text, and its OK button finishes the activity; an empty list shows no
			// alert. The list is bound below in either case.
			if (items.size() == 1 && items.get(0) != null
					&& items.get(0).get("title").contains("RSS feed not found")) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeActivity();
					}
				};

				QuoteUtils.createDialog(
						getContext(), null, "Alert",
						android.R.drawable.ic_dialog_alert,
						"No Information at this time.",
						"OK", listener, null, null).show();
			}

			NewsItemAdapter adapter = new NewsItemAdapter(getContext(),
					R.layout.rss_feed_row_image, items);

			getListView().setAdapter(adapter);

			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// The click position indexes items directly, which matches the adapter because
					// the list has no header views.
					String link = items.get(i).get("link");
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

					startActivity(browserIntent);
				}
			});

			// This ends the spinner started by loadFeed.
			if (getProgressDialog() != null) {
				getProgressDialog().dismiss();
			}
		}
	};

	private Context getContext() {
		return context;
	}

	private ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	private ListView getListView() {
		return listView;
	}

	private String getFeedUrl() {
		return feedUrl;
	}

	/**
	 * Returns the connection content cast to a stream, or null for a null or empty URL or when
	 * opening fails; the caller owns the stream and closes it, as getView does.
	 */
	public static InputStream openImageStream(String pictureUrl) {
		InputStream inputStream = null;

		if (pictureUrl != null && !"".equals(pictureUrl)) {
			try {
				URL aURL = new URL(pictureUrl);
				URLConnection conn = aURL.openConnection();

				if (conn.getContent() != null) {
					inputStream = (InputStream) conn.getContent();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return inputStream;
	}

	/**
	 * Pulls an image URL out of the first src attribute of an HTML snippet.
	 */
	public static String extractImageUrl(String str) {
		String imgUrl = "";
		// All later offsets are relative to the tail starting at the first src=", so offset 5
		// skips exactly those five characters.
		int pos = str.indexOf("src=\"");

		if (pos == -1) {
			return imgUrl;
		}

		try {
			String temp = str.substring(pos);

			// When the tail mentions images, the text up to the next quote is kept as a fallback;
			// any extension match below replaces it, checked in the order jpg, png, gif, then the
			// upper-case forms.
			if (temp.indexOf("images") != -1) {
				imgUrl = temp.substring(5);

				int endpos = imgUrl.indexOf("\"");

				imgUrl = imgUrl.substring(0, endpos);
			}

			// Example: for <img src="a/b.png" x> the tail is src="a/b.png" x>, no .jpg is found,
			// .png sits at index 8, and substring(5, 8) plus .png gives a/b.png.
			if (temp.indexOf(".jpg") != -1) {
				return temp.substring(5, temp.indexOf(".jpg")) + ".jpg";
			} else if (temp.indexOf(".png") != -1) {
				return temp.substring(5, temp.indexOf(".png")) + ".png";
			} else if (temp.indexOf(".gif") != -1) {
				return temp.substring(5, temp.indexOf(".gif")) + ".gif";
			} else if (temp.indexOf(".JPG") != -1) {
				return temp.substring(5, temp.indexOf(".JPG")) + ".JPG";
			} else if (temp.indexOf(".PNG") != -1) {
				return temp.substring(5, temp.indexOf(".PNG")) + ".PNG";
			} else if (temp.indexOf(".GIF") != -1) {
				return temp.substring(5, temp.indexOf(".GIF")) + ".GIF";
			}
		} catch (Exception e) {
			// A tail containing images but no closing quote makes the substring end at -1 and
			// throw, which lands here and returns an empty string.
			imgUrl = "";
		}

		return imgUrl;
	}

	/**
	 * Builds one map per item element and appends it at the item's end tag, so a cut-off item is
	 * dropped. The loop ends at END_DOCUMENT, at the channel end tag, or once limit items are
	 * collected, so a limit of 0 returns an empty list. Any exception from network or XML ends
	 * parsing and returns what was gathered; a cutLength of -1 keeps full descriptions.
	 */
	public static List<HashMap<String, String>> parseRssFeed(String xmlFeedUrl,
			int limit, int cutLength, boolean isStream) {
		XmlPullParser xmlPullParser;
		HashMap<String, String> item = null;
		boolean done = false;
		List<HashMap<String, String>> items = new ArrayList<>();

		xmlPullParser = Xml.newPullParser();

		try {
			URL url = new URL(xmlFeedUrl);

			URLConnection urlConn = url.openConnection();

			// Only the RSS parser sends this header; parseAtomFeed does not.
			urlConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");

			InputStream is = (InputStream) urlConn.getContent();

			// With isStream false the whole body is read byte by byte and decoded with the
			// platform default charset before parsing; with true the parser reads the stream and,
			// given a null encoding, detects it itself.
			if (!isStream) {
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;

				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}

				String str = new String(baf.toByteArray());

				xmlPullParser.setInput(new StringReader(str));
			} else {
				xmlPullParser.setInput(is, null);
			}

			int eventType = xmlPullParser.getEventType();

			while ((eventType != XmlPullParser.END_DOCUMENT) && !done
					&& (items.size() < limit)) {
				String name = null;

				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						name = xmlPullParser.getName();

						// Tags met before the first item, such as the channel's own title and
						// link, are skipped because item is still null.
						if (name.equalsIgnoreCase("item")) {
							item = new HashMap<>();
						} else if (item != null) {
							if (name.equalsIgnoreCase("link")) {
								item.put("link", QuoteUtils.normalizeValue(xmlPullParser.nextText()));
							} else if (name.equalsIgnoreCase("description")) {
								String description = xmlPullParser.nextText();
								// The image URL is taken from the raw HTML before the tags are
								// stripped on the next line.
								String url2 = extractImageUrl(description);
								description = description.replaceAll("\\<[^>]*>", "");
								description = Html.fromHtml(description).toString();

								// Example: with cutLength 300, a 450-character description keeps
								// its first 300 characters plus " ...", while a 200-character one
								// is left whole. A cutLength of 0 yields an empty string, and a
								// cut that is only whitespace gets no ellipsis.
								if (cutLength != -1 && cutLength < description.length()) {
									description = description.substring(0, cutLength);

									if (cutLength == 0) {
										description = "";
									}

									if (!"".equals(description.trim())) {
										description = description + " ...";
									}
								}

								// The first description in an item wins and later ones are
								// ignored, as with the title below.
								if (item.get("description") == null) {
									item.put("description", QuoteUtils.normalizeValue(description));
								}

								// The image key, by contrast, is overwritten by every description,
								// image or content tag, so the last one in the item wins.
								item.put("image", url2);
							} else if (name.equalsIgnoreCase("pubDate")) {
								item.put("pubDate", QuoteUtils.normalizeValue(
										QuoteUtils.timeAgo(xmlPullParser.nextText(), null)));
							} else if (name.equalsIgnoreCase("title")) {
								// Html.fromHtml decodes entities, and newlines are removed so the
								// title renders on one line.
								String title = Html.fromHtml(xmlPullParser.nextText()).toString()
										.replaceAll("\n", "");

								if (item.get("title") == null) {
									item.put("title", QuoteUtils.normalizeValue(title));
								}
							} else if (name.equalsIgnoreCase("image")) {
								try {
									item.put("image", xmlPullParser.nextText());
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if (name.equalsIgnoreCase("content")) {
								try {
									String image = xmlPullParser.getAttributeValue("", "url");
									item.put("image", image);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						break;

					case XmlPullParser.END_TAG:
						name = xmlPullParser.getName();

						if (name.equalsIgnoreCase("item") && item != null) {
							items.add(item);
						} else if (name.equalsIgnoreCase("channel")) {
							// This break leaves only the switch; the done flag is what ends the
							// while loop.
							done = true;
							break;
						}

						break;
				}

				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}

	/**
	 * Follows the same event loop as parseRssFeed for Atom: entries start and end at entry tags,
	 * the loop stops at the feed end tag, and input is always streamed. Links come from the href
	 * attribute and published dates fill pubDate. The image is a thumbnail URL built from the
	 * entry id.
	 */
	public static List<HashMap<String, String>> parseAtomFeed(String xmlFeedUrl,
			int limit, int cutLength) {
		XmlPullParser xmlPullParser;
		HashMap<String, String> item = null;
		boolean done = false;
		List<HashMap<String, String>> items = new ArrayList<>();

		xmlPullParser = Xml.newPullParser();

		try {
			URL url = new URL(xmlFeedUrl);
			URLConnection urlConn = url.openConnection();
			InputStream is = (InputStream) urlConn.getContent();

			xmlPullParser.setInput(is, null);

			int eventType = xmlPullParser.getEventType();

			while ((eventType != XmlPullParser.END_DOCUMENT) && !done
					&& (items.size() < limit)) {
				String name = null;

				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						name = xmlPullParser.getName();

						if (name.equalsIgnoreCase("entry")) {
							item = new HashMap<>();
						} else if (item != null) {
							if (name.equalsIgnoreCase("link")) {
								item.put("link", xmlPullParser.getAttributeValue(null, "href"));
							} else if (name.equalsIgnoreCase("description")) {
								String description = xmlPullParser.nextText();

								description = description.replaceAll("\\<[^>]*>", "");
								description = Html.fromHtml(description).toString();

								if (cutLength != -1 && cutLength < description.length()) {
									description = description.substring(0, cutLength);

									if (cutLength == 0) {
										description = "";
									}

									if (!"".equals(description.trim())) {
										description = description + " ...";
									}
								}

								if (item.get("description") == null) {
									item.put("description", QuoteUtils.normalizeValue(description));
								}
							} else if (name.equalsIgnoreCase("published")) {
								item.put("pubDate", QuoteUtils.normalizeValue(
										QuoteUtils.timeAgo(xmlPullParser.nextText(), null)));
							} else if (name.equalsIgnoreCase("title")) {
								String title = Html.fromHtml(xmlPullParser.nextText()).toString()
										.replaceAll("\n", "");

								if (item.get("title") == null) {
									item.put("title", QuoteUtils.normalizeValue(title));
								}
							} else if (name.equalsIgnoreCase("id")) {
								String image = "http://i.ytimg.com/vi/[videoid]/default.jpg";
								// The yt:video: prefix is removed from the id text before it is
								// substituted; example: id yt:video:abc puts abc in place of
								// [videoid].
								image = image.replace("[videoid]", xmlPullParser.nextText()
										.replace("yt:video:", ""));
								item.put("image", image);
							}
						}

						break;

					case XmlPullParser.END_TAG:
						name = xmlPullParser.getName();

						if (name.equalsIgnoreCase("entry") && item != null) {
							items.add(item);
						} else if (name.equalsIgnoreCase("feed")) {
							done = true;
							break;
						}

						break;
				}

				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}

	public void loadFeed() {
		// The dialog is indeterminate and can be cancelled by the user; the parse keeps at most 10
		// items and cuts descriptions to 300 characters.
		progressDialog = ProgressDialog.show(this, null, "Loading...", true, true);

		Thread thread = new Thread() {
			public void run() {
				// Items are assigned before the runnable is posted, so the UI thread sees the
				// finished list; another call starts a second thread that replaces the list.
				items = parseRssFeed(getFeedUrl(), 10, 300, true);
				handler.post(updateListRunnable);
			}
		};
		thread.start();
	}

	public void closeActivity() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		AdManager.setAdLayoutVisible(this, newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		HashMap<String, String> map = items.get(adapterContextMenuInfo.position);
		String title = map.get("title");
		String link = map.get("link");

		// Ids 1 and 2 are the ones added in onCreateContextMenu; both checks run independently,
		// and any other id only reaches the superclass.
		if (item.getItemId() == 1) {
			new SaveArticleTask(title, link).execute(this);
		}

		if (item.getItemId() == 2) {
			String description = map.get("description");
			// The email body is the description (empty when missing), a blank line, then the link.
			description = (description != null ? description : "") + "\n\n" + link;

			Intent emailIntent = new Intent(Intent.ACTION_SEND);

			emailIntent.setType("plain/text");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "News item: " + title);
			emailIntent.putExtra(Intent.EXTRA_TEXT, description);
			context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Downloads the article page in the background, then on the main thread writes the text to a
	 * file named after the title under the reading-list path and reports the outcome in a toast.
	 */
	protected class SaveArticleTask extends AsyncTask<Context, Integer, String> {
		String link;
		String title;

		SaveArticleTask(String title, String link) {
			this.link = link;
			this.title = title;
		}

		protected String doInBackground(Context... parm) {
			return QuoteUtils.downloadUrl(link);
		}

		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);

				// Characters that are not allowed in file names
				char[] illegalChars = {'<', '>', ':', '"', '/', '\\', '|', '?', '*'};

				// Example: the title Q3: Up/Down? becomes "Q3  Up Down " with each listed
				// character turned into a space.
				for (char illegalChar : illegalChars) {
					title = title.replace(illegalChar, ' ');
				}

				boolean success = false;
				Toast toast;

				// A null or empty download is reported as a failure without writing any file.
				if (result != null && !"".equals(result)) {
					success = ExportImport.writeTextFile(StockConstants.readingListPath, title,
							result);

					if (success) {
						toast = Toast.makeText(FeedReader.this, "Download the item successfully.", Toast.LENGTH_LONG);
					} else {
						toast = Toast.makeText(FeedReader.this, "Cannot download the item.", Toast.LENGTH_LONG);
					}
				} else {
					toast = Toast.makeText(FeedReader.this, "Cannot download the item.", Toast.LENGTH_LONG);
				}

				toast.show();
			} catch (Exception e) {
				// Any exception, for example from a null title, is only printed, so no toast
				// appears in that case.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeHelper.applyActivityTheme(this, true);

		Intent intent = getIntent();
		String symbol = intent.getStringExtra("symbol");
		String newsType = intent.getStringExtra("newsType");

		// The title shows the raw symbol; only the URL below gets the encoded form.
		setTitle(newsType + " for " + symbol);

		// The caret is percent-encoded, so ^ABC goes into the query as %5EABC.
		symbol = symbol.replace("^", "%5E");
		feedUrl = "http://finance.yahoo.com/rss/headline?s=" + symbol;

		// Any case of Financial Blogs selects the blog feed; every other value, including a
		// missing extra, keeps the headline feed.
		if ("Financial Blogs".equalsIgnoreCase(newsType)) {
			feedUrl = "http://finance.yahoo.com/rss/SeekingAlpha?s=" + symbol;
		}

		setContentView(R.layout.listview);

		listView = findViewById(R.id.listview);

		registerForContextMenu(listView);
		// Called after listView is assigned, since the posted runnable binds the adapter to it.
		loadFeed();
		AdManager.loadBannerAd(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The menu uses the same item ids that onContextItemSelected handles, and the position
		// indexes the shared items list.
		if (v.getId() == R.id.listview) {
			AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView
					.AdapterContextMenuInfo) menuInfo;
			HashMap<String, String> map = items.get(adapterContextMenuInfo.position);
			String title = map.get("title");

			menu.setHeaderTitle(title);
			menu.add(0, 1, 0, "Add to offline reading list");
			menu.add(0, 2, 0, "Email news item to...");
		}
	}

	public class NewsItemAdapter extends ArrayAdapter<HashMap<String, String>> {
		private List<HashMap<String, String>> items;
		private int layoutResId;

		public NewsItemAdapter(Context context, int layoutResourceId, List<HashMap<String, String>> items) {
			super(context, layoutResourceId, items);
			this.items = items;
			this.layoutResId = layoutResourceId;
		}

		/**
		 * Rows without a description hide the second text line, and rows without an image hide the
		 * image view. The image is fetched and decoded in the background each time the row is bound.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// A recycled row is reused as is; only a missing one is inflated, with no parent.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(layoutResId, null);
			}

			HashMap<String, String> item = items.get(position);

			TextView text1 = null;
			TextView text2 = null;
			TextView text3 = null;
			ImageView img = null;

			// A null map leaves the row's views as they were.
			if (item != null) {
				img = view.findViewById(R.id.image);
				text1 = view.findViewById(R.id.text1);
				text2 = view.findViewById(R.id.text2);
				text3 = view.findViewById(R.id.text3);

				if (item.get("description") != null && !"".equals(item.get("description").trim())) {
					text2.setVisibility(View.VISIBLE);
					text2.setText(Html.fromHtml(item.get("description")));
				} else {
					text2.setVisibility(View.GONE);
				}

				text1.setText(item.get("title"));
				text3.setText(item.get("pubDate"));

				if (item.get("image") != null && !"".equals(item.get("image"))) {
					final ImageView image = img;
					final String imageUrl = item.get("image");
					image.setVisibility(View.VISIBLE);
					// Clears any bitmap left from a recycled row so it does not show while the new
					// image loads.
					image.setImageDrawable(null);
					image.setTag(imageUrl);
					// The image is fetched off the UI thread and shown only if the row still
					// holds the same item.
					new Thread() {
						public void run() {
							InputStream is = openImageStream(imageUrl);
							Bitmap bitmap;
							try {
								// If opening or decoding fails, bitmap ends up null and the row
								// keeps its cleared image.
								bitmap = BitmapFactory.decodeStream(is);
							} finally {
								if (is != null) {
									try {
										is.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}

							final Bitmap loaded = bitmap;
							// The bitmap is applied through post because views may only change on
							// the UI thread.
							image.post(new Runnable() {
								public void run() {
									if (loaded != null && imageUrl.equals(image.getTag())) {
										image.setImageBitmap(loaded);
									}
								}
							});
						}
					}.start();
				} else {
					img.setVisibility(View.GONE);
				}
			}

			return view;
		}
	}
}
