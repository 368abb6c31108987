/*
 * Performs one HTTP request per incoming intent on the IntentService worker thread, one intent at
 * a time and off the main thread. The body is written, the full reply read into memory, and the
 * connection disconnected. Any exception, from a missing extra to an error status that makes
 * getInputStream throw, is logged and leaves the response empty; the broadcast is sent in every
 * case, so listeners always get a reply.
 */
package com.sylanix.apps.tamil.kalki.mohini.util;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the "jsonDocument" extra as a JSON body with the "method" extra to "urlString", then
 * broadcasts "serverResponse" within the app (LocalBroadcastManager) with the given "action" and
 * the reply body as "response" (empty when the request fails).
 */
public class ConnectionUtilService extends IntentService {

    public ConnectionUtilService() {
        super("ConnectionUtilService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String response = "";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(intent.getStringExtra("urlString")).openConnection();
            connection.setRequestMethod(intent.getStringExtra("method"));
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Needed before getOutputStream, which throws without it.
            connection.setDoOutput(true);

            OutputStream out = connection.getOutputStream();
            out.write(intent.getStringExtra("jsonDocument").getBytes("UTF-8"));
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads 4096-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            response = body.toString("UTF-8");
        } catch (Exception e) {
            Log.e("SYLANIX LOG", "Request to " + intent.getStringExtra("urlString") + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // The request's action extra is echoed so a receiver can tell which request this reply
        // answers.
        Intent reply = new Intent("serverResponse");
        reply.putExtra("action", intent.getStringExtra("action"));
        reply.putExtra("response", response);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
