/*
 * Lets a user choose a picture from the camera or the gallery, preview it and send it with a
 * description. onClick starts the chooser with request code 3021 or 3022, and onActivityResult
 * loads the chosen image into picture and the preview. Done encodes picture as base64 and sends it
 * through serverClient.submitPost. The callback adds the photo and post to the signed-in profile
 * when the post is that user's own, updates the day's count and closes; a failure shows a toast
 * and keeps the screen open so the user can try again.
 */
package br.com.welvilio.intoyou;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.welvilio.intoyou.api.ImageFiles;
import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.model.response.ImageResponse;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.CalendarUtils;
import br.com.welvilio.intoyou.util.Prefs;

import com.google.firebase.crash.FirebaseCrash;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

/**
 * New post: a picture from the camera or the gallery and a description. On success the daily
 * post count used by PostLimit is updated and RESULT_OK is returned.
 */
public class PostEditActivity extends DrawerActivity implements View.OnClickListener {

    private String userId;
    private int postType;

    private ImageView pictureView;
    private EditText descriptionEdit;

    private Uri cameraUri;
    private Bitmap picture;
    /**
     * True while an upload is running. Done is ignored until the callback clears the flag, so one
     * tap sends only once.
     */
    private boolean sending = false;

    private void countPost() {
        // A new day starts the count again at 1.
        Calendar prevCal = Calendar.getInstance();
        // An unset date reads as 0, the epoch, which is never today, so the very first post starts
        // the count at 1.
        prevCal.setTimeInMillis(Prefs.getLong(this, "prefPostAddLastDate", 0L));
        if (CalendarUtils.isSameDay(prevCal, Calendar.getInstance())) {
            Prefs.incrementInt(this, "prefPostAddQtde");
        } else {
            Prefs.putInt(this, "prefPostAddQtde", 1);
        }
        // The date is stamped after counting, so the next call compares against this post's day.
        Prefs.putLong(this, "prefPostAddLastDate", Calendar.getInstance().getTimeInMillis());
    }

    private void sendPost() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compresses the loaded picture to JPEG at quality 90 in memory. NO_WRAP then gives the
        // base64 text without line breaks, and that string is what submitPost receives.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        String file = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);

        // The id comes from Photo.generateId for this user, and the URL stays empty until the
        // server returns one.
        final Photo photo = new Photo(Photo.generateId(userId), descriptionEdit.getText().toString().trim(), "");
        photo.ownerId = userId;
        photo.type = postType;

        // Set before the request goes out, so a second Done tap during the upload does nothing.
        sending = true;
        serverClient.submitPost(this, photo, file, null, userId, new br.com.welvilio.intoyou.api.ResultCallback() {
            @Override
            public void onResult(Object result) {
                // Cleared on success and on failure alike, so a failed upload can be sent again.
                sending = false;
                // Success needs both an ImageResponse and its sucesso flag. Any other result,
                // including null, shows the connection error.
                if (result instanceof ImageResponse && ((ImageResponse) result).sucesso) {
                    photo.url = ((ImageResponse) result).imageUrl;
                    // The cached lists change only when posting as the signed-in user. For another
                    // userId the server gets the post, but the local profile is left as it is.
                    if (user != null && user.id.equals(userId)) {
                        user.listPictures.add(photo);
                        // My posts lists user.listPosts; the backend keys the post by its picture
                        Post post = new Post(userId, photo.id);
                        post.id = photo.id;
                        post.desc = photo.desc;
                        post.pictureUrl = photo.url;
                        user.listPosts.add(post);
                    }
                    // Counted only on success, so a failed upload does not add to the day's count.
                    countPost();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(activity, getString(R.string.err_msg_connectserver), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnCamera) {
            File file = ImageFiles.createTempImageFile(this, "images", "post");
            // If no temp file can be made there is no URI and the camera is not started. The
            // camera app writes its picture into this FileProvider URI.
            cameraUri = file == null ? null : ImageFiles.getFileProviderUri(this, file);
            if (cameraUri != null) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                // The camera app needs these grants to write into the URI and read it back.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, 3021);
            }
        } else if (view.getId() == R.id.btnGallery) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 3022);
        } else if (view.getId() == R.id.btnDone) {
            // Done needs a loaded picture before it sends anything.
            if (picture == null) {
                Toast.makeText(this, getString(R.string.post_edit_no_picture), Toast.LENGTH_SHORT).show();
            } else if (!sending) {
                hideKeyboardFromFocus();
                sendPost();
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick changes nothing, and any earlier picture stays.
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri imageUri = null;
        if (requestCode == 3021) {
            // The camera returns no URI in data; the image is in the file whose URI was stored
            // before the camera was launched.
            imageUri = cameraUri;
        } else if (requestCode == 3022 && data != null) {
            imageUri = data.getData();
        }
        if (imageUri != null) {
            try {
                // A load failure is reported and the previous picture, if there was one, stays in
                // place.
                picture = BitmapUtils.loadScaledBitmap(this, imageUri, 1080);
                pictureView.setImageBitmap(picture);
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_edit);

        if (isFinishing())
            return;

        setupToolbar(R.menu.menu_empty);
        setTitle(getString(R.string.title_post));
        enableHomeUp();
        setupNavButton(R.id.btnDone);

        userId = getIntent().getStringExtra("userId");
        // postType defaults to 0 and is copied onto the photo. Without a userId there is no one to
        // post for, so the screen closes.
        postType = getIntent().getIntExtra("postType", 0);
        if (userId == null) {
            finish();
            return;
        }

        pictureView = (ImageView) findViewById(R.id.ivPicture);
        descriptionEdit = (EditText) findViewById(R.id.etDescription);
        findViewById(R.id.btnCamera).setOnClickListener(this);
        findViewById(R.id.btnGallery).setOnClickListener(this);
    }
}
