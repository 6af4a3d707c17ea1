// Stand-in part of TedBottomPicker (gun0912.tedbottompicker), which is not served by the
// registry: a transparent activity that asks the system picker for an image.
package gun0912.tedbottompicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Launches ACTION_GET_CONTENT for image/* and hands the returned Uri to the pending
 * TedBottomPicker listener, then closes.
 */
public class PickerActivity extends Activity {

    private static final int REQUEST_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the system picker is already open.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_IMAGE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app can pick an image", Toast.LENGTH_SHORT).show();
            TedBottomPicker.pendingListener = null;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            TedBottomPicker.OnImageSelectedListener listener = TedBottomPicker.pendingListener;
            TedBottomPicker.pendingListener = null;
            if (resultCode == RESULT_OK && data != null && data.getData() != null && listener != null) {
                listener.onImageSelected(data.getData());
            }
            finish();
        }
    }
}
