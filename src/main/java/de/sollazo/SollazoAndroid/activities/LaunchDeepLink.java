package de.sollazo.SollazoAndroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Entry for app links (VIEW intents) and for push notifications that carry a universal URL. It
 * has no screen: it hands host, path and page to SplashActivity, which resolves the link with
 * Requests.appLink once the app has started, and closes itself.
 */
public class LaunchDeepLink extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, SplashActivity.class);
        Uri uri = getIntent().getData();

        // SplashActivity takes the deep-link route only when "deepLink" is true.
        intent.putExtra("deepLink", true);
        if (uri != null) {
            // An app link, e.g. https://host/path?page=3 gives "host" (with a port, if it names one), "/path" and "3".
            intent.putExtra("host", uri.getEncodedAuthority());
            intent.putExtra("path", uri.getPath());
            intent.putExtra("page", uri.getQueryParameter("page"));
        } else {
            // A notification has already split its URL into these extras.
            intent.putExtra("host", getIntent().getStringExtra("host"));
            intent.putExtra("path", getIntent().getStringExtra("path"));
            intent.putExtra("page", getIntent().getStringExtra("page"));
        }

        startActivity(intent);
        finish();
    }
}
