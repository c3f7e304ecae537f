package app.speed.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the app's system settings from the map's no-permission notice, where location access can
 * be granted.
 */
public final class SettingsButtonClickListener implements View.OnClickListener {
    public final ResultMapFragment owner;

    public SettingsButtonClickListener(ResultMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The "package" URI with this app's package name opens this app's own details page rather
        // than the settings list. requireContext throws if the fragment is detached.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", owner.requireContext().getPackageName(), null));
        owner.startActivity(intent);
    }
}
