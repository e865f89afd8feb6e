/*
 * Lets the user send a suggestion with a title, a message and an optional picture to a remote
 * service. onCreate binds the views and wires three actions: tapping the image opens a gallery
 * picker, the send button runs submitSuggestion, and the toolbar arrow goes back. A picked image's
 * URI is kept in imageUri by onActivityResult and shown as a preview. submitSuggestion checks both
 * fields, turns the picture into Base64 JPEG text and makes an asynchronous Retrofit call, closing
 * the screen only when the server reports success. The progress dialog is made in onCreate, shown
 * by each submit and dismissed by every exit path.
 */
package com.evdevex.xity_90;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import app.core.api.ApiClient;
import app.core.model.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SuggestionActivity extends AppCompatActivity {

    /**
     * Set only by a successful pick with request code 200. While it is null, an empty string is
     * sent as the image.
     */
    Uri imageUri = null;
    private AppCompatEditText titleEdit;
    private AppCompatEditText suggestionEdit;
    private AppCompatButton sendButton;
    private AppCompatImageView imageView;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;

    private void onImageClicked() {

        openPicker();
    }

    /**
     * Re-encodes the picture as JPEG at quality 60 in memory, then as Base64 with the DEFAULT
     * flag, which wraps the text with line breaks.
     */
    private String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

    }


    /**
     * Request code 200 must match the check in onActivityResult, or the picked image is ignored.
     */
    private void openPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 200);
    }

    /**
     * The title is checked before the message, so only the first empty field gets the error and
     * focus. Input is trimmed first, so a title of only spaces counts as empty.
     */
    private void submitSuggestion() {

        String title = titleEdit.getText().toString().trim();
        String description = suggestionEdit.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {

            titleEdit.setError("Please enter title");
            titleEdit.requestFocus();
        } else if (TextUtils.isEmpty(description)) {
            suggestionEdit.setError("Please enter message");
            suggestionEdit.requestFocus();
        } else {

            try {
                // The dialog is shown before the image is read. Every exit path must dismiss it:
                // both callbacks and the catch do, also for a picture that can't be decoded. The
                // dialog is not cancelable, so the user cannot close it.
                progressDialog.show();
                String base64 = "";

                if (imageUri != null) {
                    // The stream is closed when the block ends. A URI that can't be opened throws
                    // IOException, and a stream that can't be decoded gives a null bitmap, which
                    // makes compress throw; both land in the catch below.
                    try (InputStream input = getContentResolver().openInputStream(imageUri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(input);

                        base64 = encodeBitmap(bitmap);
                    }

                }




                // enqueue returns at once and Retrofit runs the callbacks on the main thread,
                // where the dialog and Toast calls must run.
                ApiClient.getService()
                        .sendSuggestion("com.evdevex.xity_90",
                                title,
                                description,
                                base64)
                        .enqueue(new Callback<ApiResponse>() {
                            @Override
                            public void onFailure(Call<ApiResponse> call, Throwable t) {

                                // A network or conversion failure is only logged: the user sees no
                                // message and the form keeps its text.
                                SuggestionActivity.this.progressDialog.dismiss();
                                Log.d("@Errror", String.valueOf(t.getMessage()));

                            }

                            @Override
                            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                                // A non-2xx response only closes the dialog. On a 2xx response the
                                // server's message is shown either way, but the screen closes only
                                // when isSuccess is true, so a rejected suggestion stays editable.
                                SuggestionActivity.this.progressDialog.dismiss();
                                if (response.isSuccessful()) {
                                        ApiResponse suggestionResponse = response.body();
                                        Toast.makeText(SuggestionActivity.this, suggestionResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                        if(suggestionResponse.isSuccess())
                                        {
                                            finish();
                                        }

                                }

                            }
                        });
            } catch (IOException | RuntimeException e) {
                // Keeps the dialog from staying on screen when reading the image fails before any
                // request is made.
                progressDialog.dismiss();
                e.printStackTrace();
            }


        }
    }

    void showImage(Uri pickedUri) {
        try {
            // An exception from loading the preview is only printed. imageUri is already set by
            // the caller, so the picture is still sent.
            imageView.setImageURI(pickedUri);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves imageUri and the preview unchanged, so an earlier choice is
        // kept.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {


                Uri selectedImageUri = data.getData();
                imageUri = selectedImageUri;
                showImage(selectedImageUri);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        titleEdit = findViewById(R.id.title);
        suggestionEdit = findViewById(R.id.suggestion);
        sendButton = findViewById(R.id.send);
        imageView = findViewById(R.id.image);
        toolbar = findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        imageView.setOnClickListener(view -> onImageClicked());

        // Prints any exception from submitting that the method doesn't catch itself, so a tap
        // can't crash the screen.
        sendButton.setOnClickListener(view -> {
            try {
                submitSuggestion();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // One dialog is made here and reused for every submit. Because it is not cancelable, only
        // code can dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 222 is handled: a grant opens the picker, a denial shows a toast, and
        // other codes are ignored.
        switch (requestCode) {
            case 222:
                // Only the first result is checked, so request code 222 is expected to ask for a single
                // permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openPicker();
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
