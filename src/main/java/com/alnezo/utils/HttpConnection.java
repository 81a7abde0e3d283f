/*
 * Sends a form-encoded POST on the calling thread and parses the whole reply body as one JSON
 * object. Parameters are URL-encoded as UTF-8 and joined with ampersands. Once opened, the
 * connection is disconnected in finally, even when writing, reading or parsing throws.
 */
package com.alnezo.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Blocking form POST for the AsyncTasks; the answer is a JSON object. */
public class HttpConnection {

    /**
     * Blocks on the network, so it must not run on Android's main thread. Failures are thrown to
     * the caller: getInputStream throws for 4xx and 5xx statuses, and a reply that is not a JSON
     * object fails in the JSONObject constructor.
     */
    public static JSONObject setConnection(String url, HashMap<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Example: {a=1, b=x y} gives a=1&b=x+y, in whatever order the HashMap iterates. A
            // null key or value makes URLEncoder throw NullPointerException.
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the reply in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) != -1; ) answer.write(buf, 0, n);
            in.close();
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
