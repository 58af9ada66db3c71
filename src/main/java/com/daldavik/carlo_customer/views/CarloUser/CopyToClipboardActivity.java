/*
 * Copies the data URI of the launching intent to the clipboard as plain text labelled "URL", shows
 * a toast, and closes at once.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daldavik.carlo_customer.R;

public class CopyToClipboardActivity extends AppCompatActivity {

    private void copyToClipboard(String link) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("URL", link);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null) {
            copyToClipboard(uri.toString());
            Toast.makeText(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
        }
        // finish runs whether or not a URI arrived, so the activity closes even when no data was
        // passed.
        finish();
    }
}
