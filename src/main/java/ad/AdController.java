package ad;

import android.app.Activity;
import android.app.Dialog;

import com.brilazo.ad.AdManager;
import com.brilazo.ad.view.DialogAdContentView;

/**
 * The main screen's dialog ad: asked for at start, closed by back, and told the storage
 * permission result that its download waits for.
 */
public class AdController {
    private final Activity activity;
    private DialogAdContentView adView;

    public AdController(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        adView = AdManager.showAdDialog(activity);
    }

    public boolean isShowing() {
        Dialog dialog = adView == null ? null : adView.getDialog();
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (adView != null && adView.getDialog() != null) {
            adView.getDialog().dismiss();
        }
    }

    public void onPermissionResult(boolean granted) {
        if (adView != null) {
            adView.onReadExternalStoragePermissionResult(granted);
        }
    }
}
