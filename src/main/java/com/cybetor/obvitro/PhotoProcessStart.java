/*
 * Works as an invisible step with no layout of its own. The static builders pack the type, an
 * optional path and a bundle of tracking and context extras into an Intent. onCreate then either
 * uses the path directly or starts the camera or a content picker and waits in onActivityResult.
 * Every route that yields an existing file ends in process, which returns the spec itself for a
 * profile photo or starts PhotoFiltering with FLAG_ACTIVITY_FORWARD_RESULT, so the filtering's
 * result reaches whoever started this activity.
 */
package com.cybetor.obvitro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.cybetor.obvitro.utils.FileUtils;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.OpenEdit;
import com.obvitro.sdk.UploadSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets the photo to upload: from the device's camera (type 4), its gallery (5), or a file that is
 * known already (6 a photo of the roll, 7 a suggested photo). The photo then goes on to
 * {@link PhotoFiltering}, which hands it to the upload; the caller gets the upload's result
 * (request 66). A profile photo comes back at once as an {@link UploadSpec}.
 */
public class PhotoProcessStart extends Activity {

    /**
     * Extra of the result Intent holding the UploadSpec; getSpecsFromIntent reads it back.
     */
    public static final String KEY_SPEC = "PhotoProcessStart.key.spec";
    static final String KEY_TYPE = "PhotoProcessStart.key.type";
    static final String KEY_PATH = "PhotoProcessStart.key.path";
    static final String KEY_PROFILE = "PhotoProcessStart.key.profile";
    static final String KEY_OPEN_EDIT = "PhotoProcessStart.key.openEdit";
    static final String KEY_PENDING = "PhotoProcessStart.key.pending";
    static final String KEY_BUNDLE = "next_activity_extra_bundle";
    static final int REQ_CAMERA = 1, REQ_GALLERY = 2;

    /**
     * The file the camera is told to write to. It is set only on the camera route and is taken as
     * the photo path when the camera returns RESULT_OK.
     */
    private String pendingPath;

    public static Intent getPhoto(Context context, int type, Object cameraData, String path) {
        Bundle extra = new Bundle();
        extra.putInt(KEY_TYPE, type);
        extra.putInt("PhotoProcessStart.key.photoSource", type == 4 ? 1 : 2);
        // Type 6 and any other unlisted type are tracked as "strip"; only type 4 gets photo source
        // 1.
        extra.putString("PhotoProcessStart.key.trackPhotoSource", type == 4 ? "camera" : type == 5 ? "gallery" : type == 7 ? "suggested" : "strip");
        extra.putString("PhotoProcessStart.key.screenOrigin", Track.currentPageFromContext(context));
        if (cameraData instanceof Album) extra.putString("PhotoProcessStart.key.album", ((Album) cameraData).toJSON().toString());
        if (cameraData instanceof Mission) extra.putString("PhotoProcessStart.key.mission", ((Mission) cameraData).toJSON().toString());
        // The type goes both on the Intent, where onCreate reads it, and into the bundle, which
        // process hands unchanged to PhotoFiltering.
        return new Intent(context, PhotoProcessStart.class).putExtra(KEY_TYPE, type).putExtra(KEY_PATH, path).putExtra(KEY_BUNDLE, extra);
    }

    /** "Try this edit": the photo gets the other photo's edit applied in the filtering. */
    public static Intent getPhoto(Context context, int type, OpenEdit openEdit, String path, boolean marketFab) {
        Intent intent = getPhoto(context, type, (Object) null, path).putExtra(KEY_OPEN_EDIT, openEdit);
        // The flag is set inside the extra bundle, so it travels on to the filtering rather than
        // being read here.
        if (marketFab) intent.getBundleExtra(KEY_BUNDLE).putSerializable("PhotoProcessStart.key.marketfab", Boolean.TRUE);
        return intent;
    }

    /** From the camera widget: its camera button (path null) or one of its photos. */
    public static Intent getPhotoFromWidget(Context context, String path) {
        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an Activity.
        return getPhoto(context, path == null ? 4 : 6, null, path).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** A photo from the gallery for the profile; the result holds its spec. */
    public static Intent getProfilePhoto(Context context) {
        return getPhoto(context, 5, null, null).putExtra(KEY_PROFILE, true);
    }

    public static UploadSpec getSpecsFromIntent(Intent data) {
        return data == null ? null : (UploadSpec) data.getSerializableExtra(KEY_SPEC);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the camera or picker has already been launched, so only pendingPath is
        // restored and the result still arrives in onActivityResult; going on would open a second
        // picker.
        if (savedInstanceState != null) {
            pendingPath = savedInstanceState.getString(KEY_PENDING);
            return;
        }
        String path = getIntent().getStringExtra(KEY_PATH);
        if (!TextUtils.isEmpty(path)) {
            process(path);
        } else if (getIntent().getIntExtra(KEY_TYPE, 5) == 4) {
            // A missing type defaults to 5, so only an explicit 4 reaches the camera. The camera
            // writes into this new public file through a FileProvider uri, and the write grant
            // lets the camera app use it.
            pendingPath = FileUtils.getNewPhotoPublicFolder(false).getAbsolutePath();
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".files", new File(pendingPath));
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(camera, REQ_CAMERA);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQ_GALLERY);
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PENDING, pendingPath);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        // The camera leaves its photo in the pendingPath file, not in data; a gallery result needs
        // a content uri.
        if (resultCode == RESULT_OK && requestCode == REQ_CAMERA) {
            path = pendingPath;
        } else if (resultCode == RESULT_OK && requestCode == REQ_GALLERY && data != null && data.getData() != null) {
            path = pathOf(data.getData());
        }
        // A cancelled or failed pick, an unreadable uri or a file that does not exist all end the
        // activity with RESULT_CANCELED and no data.
        if (path == null || !new File(path).exists()) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            process(path);
        }
    }

    private void process(String path) {
        UploadSpec spec = new UploadSpec();
        spec.originalFilename = path;
        spec.openEdit = (OpenEdit) getIntent().getSerializableExtra(KEY_OPEN_EDIT);
        if (getIntent().getBooleanExtra(KEY_PROFILE, false)) {
            // A profile photo skips filtering, so the original file also serves as the filtered
            // one.
            spec.filteredFilename = path;
            setResult(RESULT_OK, new Intent().putExtra(KEY_SPEC, spec));
        } else {
            Intent filtering = PhotoFiltering.getIntent(this, spec, getIntent().getBundleExtra(KEY_BUNDLE));
            // With FORWARD_RESULT, this activity's caller receives PhotoFiltering's result
            // directly, which lets this activity finish at once.
            startActivity(filtering.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        }
        finish();
    }

    /** The file of a picked image: its MediaStore path, else a copy of its content. */
    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor c = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            // The DATA column is used only when it is non-empty and names an existing file; a null
            // cursor or no row falls through to the copy.
            if (c != null && c.moveToFirst() && !TextUtils.isEmpty(c.getString(0)) && new File(c.getString(0)).exists()) return c.getString(0);
        } catch (Exception e) {
            // no such column: copy the content below
        }
        File copy = FileUtils.getNewPhotoInternalFolder(this);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            // Any exception during the copy gives null, which onActivityResult treats as a cancel.
            return null;
        }
    }
}
