// Stand-in for EasyPermissions 1.x's AppSettingsDialog (pub.devrel.easypermissions; not served by
// any registry): a dialog that explains why a permission denied for good is needed and, on the
// positive button, opens this app's page in the system settings.
package pub.devrel.easypermissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class AppSettingsDialog {
    private final Fragment host;
    private final String title;
    private final String rationale;
    private final String positiveButton;
    private final String negativeButton;

    private AppSettingsDialog(Builder builder) {
        host = builder.host;
        title = builder.title;
        rationale = builder.rationale;
        positiveButton = builder.positiveButton;
        negativeButton = builder.negativeButton;
    }

    public void show() {
        final Context context = host.getActivity();
        if (context == null) {
            return;
        }
        // Settings open with startActivity here, so the host gets no onActivityResult on its
        // return, unlike EasyPermissions, which starts them for a result; an unset title or
        // rationale stays blank instead of taking the library's default text.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(positiveButton != null ? positiveButton : context.getString(android.R.string.ok),
                        (dialog, which) -> host.startActivity(new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null))))
                .setNegativeButton(negativeButton != null ? negativeButton : context.getString(android.R.string.cancel), null)
                .show();
    }

    public static class Builder {
        private final Fragment host;
        private String title;
        private String rationale;
        private String positiveButton;
        private String negativeButton;

        public Builder(Fragment fragment) {
            host = fragment;
        }

        public Builder setTitle(String text) {
            title = text;
            return this;
        }

        public Builder setRationale(String text) {
            rationale = text;
            return this;
        }

        public Builder setPositiveButton(String text) {
            positiveButton = text;
            return this;
        }

        public Builder setNegativeButton(String text) {
            negativeButton = text;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
