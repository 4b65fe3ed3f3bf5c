/*
 * Shows a dialog that cannot be cancelled, explaining why a permission is needed. It has an icon
 * chosen from the permission, plus confirm and cancel buttons whose listeners come from the
 * caller. PermissionRequester uses confirm to continue its queue and cancel to decline the group.
 */
package permission;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PermissionTipDialog extends Dialog {
    View.OnClickListener confirmListener;
    View.OnClickListener cancelListener;

    public PermissionTipDialog(Context context, String title, String msg, String permission,
                               View.OnClickListener confirm, View.OnClickListener cancel) {
        super(context, ThemeRes.THEME);
        setContentView(DialogLayoutRes.LAYOUT);
        TextView titleTv = findViewById(ViewIds.TITLE);
        TextView msgTv = findViewById(ViewIds.MESSAGE);
        ImageView icon = findViewById(ViewIds.ICON);
        icon.setImageResource(permissionIconRes(permission));
        // Back presses and outside taps cannot dismiss it, so the user must press one of the two
        // buttons.
        setCancelable(false);
        // The title string resource is used as a format, with the given title as its argument.
        titleTv.setText(context.getString(StringRes.PERMISSION_TIP, title));
        // Each line of msg gets a bullet, so "a\nb" becomes "•a\n•b".
        msgTv.setText("•" + msg.replace("\n", "\n•"));
        confirmListener = confirm;
        cancelListener = cancel;
        bindClickListeners();
    }

    private static int permissionIconRes(String permission) {
        // The comparison ignores case, and only storage and the two location permissions have
        // their own icons.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)) {
            return PermissionIcons.STORAGE;
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equalsIgnoreCase(permission)
                || Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permission)) {
            return PermissionIcons.LOCATION;
        } else {
            return PermissionIcons.DEFAULT;
        }
    }

    private void onConfirmClicked(View view) {
        // The listener runs before dismiss, so a next dialog started by the queue can appear while
        // this one is still showing.
        confirmListener.onClick(view);
        dismiss();
    }

    private void onCancelClicked(View view) {
        // Unlike confirm, cancel dismisses first and then runs the listener.
        dismiss();
        cancelListener.onClick(view);
    }

    private void bindClickListeners() {
        TextView confirm = findViewById(ViewIds.CONFIRM);
        TextView cancel = findViewById(ViewIds.CANCEL);
        confirm.setOnClickListener(this::onConfirmClicked);
        cancel.setOnClickListener(this::onCancelClicked);
    }
}
