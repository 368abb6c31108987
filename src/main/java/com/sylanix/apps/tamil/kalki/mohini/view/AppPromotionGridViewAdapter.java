/*
 * Binds parallel JSON arrays to grid cells, taking name, rating, downloads and image URL from the
 * same index, with the count set by the names array alone. Text is bound at once, while each image
 * is downloaded on an AsyncTask and applied in onPostExecute on the main thread. The ImageView's
 * tag holds the URL that cell currently wants, and both getView and the task consult it.
 */
package com.sylanix.apps.tamil.kalki.mohini.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylanix.apps.tamil.kalki.mohini.R;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One grid cell per promoted book: name, rating, downloads and the image fetched from its URL.
 * The arrays are read by the same position.
 */
public class AppPromotionGridViewAdapter extends BaseAdapter {

    private Context context;
    private JSONArray names;
    private JSONArray imageUrls;
    private JSONArray ratings;
    private JSONArray downloads;

    public AppPromotionGridViewAdapter(Context context, JSONArray names, JSONArray imageUrls, JSONArray ratings, JSONArray downloads) {
        this.context = context;
        this.names = names;
        this.imageUrls = imageUrls;
        this.ratings = ratings;
        this.downloads = downloads;
    }

    @Override
    public int getCount() {
        // A shorter ratings or downloads array gives optString's empty string past its end, e.g.
        // "Rating: " alone.
        return names.length();
    }

    @Override
    public Object getItem(int position) {
        // opt returns null rather than throwing for an out-of-range position.
        return names.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_promotion, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_promotion_name)).setText(names.optString(position));
        ((TextView) convertView.findViewById(R.id.txt_promotion_rating)).setText("Rating: " + ratings.optString(position));
        ((TextView) convertView.findViewById(R.id.txt_promotion_downloads)).setText("Downloads: " + downloads.optString(position));

        ImageView image = convertView.findViewById(R.id.img_promotion);
        String url = imageUrls.optString(position);
        // The tag names the image a cell shows, so a rebind of the same cell fetches nothing and a
        // recycled cell ignores the late download of the book it showed before.
        if (!url.equals(image.getTag())) {
            image.setTag(url);
            // Cleared first so the previous book's picture does not show while the new one
            // downloads.
            image.setImageBitmap(null);
            // Tasks already started for this cell are not cancelled; they finish and are then
            // ignored by the tag check.
            new ImageLoader(image, url).execute();
        }
        return convertView;
    }

    /**
     * Static, so a task keeps only its ImageView and URL, not the adapter.
     */
    private static class ImageLoader extends AsyncTask<Void, Void, Bitmap> {

        private ImageView imageView;
        private String url;

        ImageLoader(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                // On the background thread; any exception, such as a malformed or empty URL, is
                // logged and yields null, and decodeStream also gives null for data it cannot
                // decode.
                connection = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (Exception e) {
                Log.e("SYLANIX LOG", "Promotion image not loaded: " + url, e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves the cell blank, as getView already cleared it.
            if (bitmap != null && url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
