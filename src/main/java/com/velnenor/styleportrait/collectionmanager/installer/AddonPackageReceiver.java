package com.velnenor.styleportrait.collectionmanager.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velnenor.styleportrait.collectionmanager.utils.Utils;

/**
 * Starts the installers: at boot every installed add-on is installed by {@link OnBootInstaller},
 * an add-on package added later by {@link RuntimeInstaller}, and the styles of a removed package
 * are removed with their files.
 */
public class AddonPackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            for (String pkg : Utils.getAddonPackageNames(context)) {
                OnBootInstaller.getInstance().handleInstall(context, pkg);
            }
            return;
        }
        Uri data = intent.getData();
        String pkg = data == null ? null : data.getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (Utils.getAddonPackageNames(context).contains(pkg)) {
                RuntimeInstaller.getInstance().handleInstall(context, pkg);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            AddonInstaller.handleUninstall(context, pkg);
        }
    }
}
