// Stand-in for TedBottomPicker (gun0912.tedbottompicker): the library is not served by the
// registry. The image is chosen through the system picker (ACTION_GET_CONTENT, image/*) that
// PickerActivity opens, instead of the library's bottom sheet gallery.
package gun0912.tedbottompicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Lets the user pick one image and hands its Uri to a listener.
 */
public class TedBottomPicker {

    /** Receives the picked image. */
    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    /** Listener of the pick in progress; PickerActivity takes it when the pick returns. */
    static OnImageSelectedListener pendingListener;

    private final Activity activity;

    private TedBottomPicker(Activity activity) {
        this.activity = activity;
    }

    public static TedBottomPicker with(Activity activity) {
        return new TedBottomPicker(activity);
    }

    /**
     * Opens the picker. The listener is called once with the chosen image; nothing is called when
     * the user backs out.
     */
    public void show(OnImageSelectedListener listener) {
        pendingListener = listener;
        activity.startActivity(new Intent(activity, PickerActivity.class));
    }
}
