package com.cybetor.obvitro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cybetor.obvitro.fragment.InstagramImportWelcomeFrag;
import com.cybetor.obvitro.fragment.InstagramImportingFrag;
import com.cybetor.obvitro.fragment.InstagramPhotoGridFrag;
import com.cybetor.obvitro.utils.Persistence;
import com.obvitro.sdk.Account;

/**
 * Instagram import: the welcome, Instagram's sign-in in the browser (which comes back to this
 * activity as REDIRECT_URI#access_token=T), the photo grid, then the importing screen. Started
 * for result 67; RESULT_OK once an import has been sent.
 */
public class InstagramImportActivity extends BaseActivity implements View.OnClickListener, InstagramPhotoGridFrag.ImportStatusListener {

    public static final String KEY_INSTAGRAM_IMPORT_ONGOING = Persistence.key(InstagramImportActivity.class, "importOngoing");
    public static final String REDIRECT_URI = "obvitro://instagram";
    /** Instagram's API and sign-in; the setting points it at a stand-in. */
    public static final String INSTAGRAM_URL = System.getProperty("obvitro.instagram.url", "https://api.instagram.com");

    /** The server offers the importer to this account. */
    public static boolean isInstagramEnabled() {
        Account account = App.the().account();
        return account != null && account.services != null && account.services.instagram != null && account.services.instagram.show_importer;
    }

    /** The import welcome was already shown at sign-up (the first-photo prompt). */
    public static boolean wasShownDuringSignup() {
        return FirstPhotoActivity.wasShown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_content);
        if (savedInstanceState == null) {
            show(new InstagramImportWelcomeFrag());
            onNewIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        String fragment = uri == null ? null : uri.getFragment();
        if (fragment != null && fragment.startsWith("access_token=")) {
            show(InstagramPhotoGridFrag.newInstance(fragment.substring("access_token=".length())));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConnect) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(INSTAGRAM_URL + "/oauth/authorize/?client_id=" + getPackageName()
                    + "&response_type=token&redirect_uri=" + Uri.encode(REDIRECT_URI))));
        } else if (v.getId() == R.id.btnNotNow) {
            finish();
        }
    }

    @Override
    public void onImportingStarted() {
        Persistence.setB(KEY_INSTAGRAM_IMPORT_ONGOING, true);
        setResult(RESULT_OK);
        show(new InstagramImportingFrag());
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }
}
