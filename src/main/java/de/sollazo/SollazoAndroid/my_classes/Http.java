package de.sollazo.SollazoAndroid.my_classes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP requests; call them off the main thread only.
 */
public class Http {

    public String sendGet(String url) {
        return send(url, "GET");
    }

    /**
     * The parameters stay in the URL's query; the request has no body.
     */
    public String sendPost(String url) {
        return send(url, "POST");
    }

    /**
     * Returns the response body as UTF-8 text, or null when the request fails (no connection,
     * timeout, or a status of 400 and above, for which getInputStream throws).
     */
    private String send(String url, String method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (method.equals("POST")) {
                // An empty body, sent with Content-Length: 0.
                connection.setDoOutput(true);
                connection.getOutputStream().close();
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
