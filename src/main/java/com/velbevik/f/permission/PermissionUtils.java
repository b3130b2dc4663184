/*
 * Static Android helpers. They open this app's details settings or the wireless settings through
 * ActivityLauncher for a result, and compute a Base64 SHA digest of the app's first signing
 * certificate. They also branch on the running API level (Q, R) to choose the background-location
 * permission wording.
 */
package com.velbevik.f.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import androidx.lifecycle.LifecycleOwner;

import com.globaltravel.app.R;
import com.velbevik.offline.ActivityLauncher;
import com.velbevik.tools.ErrorLogger;

import java.security.MessageDigest;

public final class PermissionUtils {

    public static void openAppSettingsForResult(int code, LifecycleOwner lifecycleOwner) {
        // The details screen targets the package named in the URI, and its result comes back to
        // lifecycleOwner under the caller's code.
        Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:com.globaltravel.app"));
        ActivityLauncher.startForResult(i, code, lifecycleOwner);
    }

    public static void openWirelessSettingsForResult(LifecycleOwner lifecycleOwner) {
        Intent i = new Intent("android.settings.WIRELESS_SETTINGS");
        // Uses the fixed request code 116, so result handling must match on that value.
        ActivityLauncher.startForResult(i, 116, lifecycleOwner);
    }

    public static String getSigningCertificateHash(Context context) {
        try {
            // API 28 and later read the signers through SigningInfo; older releases use the
            // signatures field requested with GET_SIGNATURES.
            if (Build.VERSION.SDK_INT >= 28) {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);

                SigningInfo signingInfo = packageInfo.signingInfo;
                final Signature[] signatures = signingInfo.getApkContentsSigners();
                // Only the first signer is hashed. "SHA" selects SHA-1, whose 20-byte digest
                // Base64-encodes to 28 characters, and trim removes the newline that
                // Base64.DEFAULT appends.
                MessageDigest md = MessageDigest.getInstance("SHA");
                // An empty signer array skips the return and falls through to null, as does any
                // exception.
                if (signatures.length > 0) {
                    md.update(signatures[0].toByteArray());
                    return new String(Base64.encode(md.digest(), Base64.DEFAULT)).trim();
                }
            } else {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

                final Signature[] signatures = packageInfo.signatures;
                if (signatures.length > 0) {
                    final Signature signature = signatures[0];
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    return new String(Base64.encode(md.digest(), Base64.DEFAULT)).trim();
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return null;
    }

    public static boolean isBeforeQ() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static boolean isQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static CharSequence getBackgroundPermissionLabel(Context context) {
        if (isROrLater()) {
            // From R onward the platform supplies the localized label of the background location
            // option; earlier releases use the app's own string.
            return context.getPackageManager().getBackgroundPermissionOptionLabel();
        }
        return context.getString(R.string.Allow_all_the_time);
    }

    public static boolean isROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
