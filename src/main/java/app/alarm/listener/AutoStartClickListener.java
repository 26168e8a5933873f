/*
 * When the dialog's button is pressed, clears the first_time_two preference and then opens a
 * maker-specific background auto-start settings activity. The activity is picked by an explicit
 * component that matches Build.BRAND. The preference is written before any launch is tried.
 */
package app.alarm.listener;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import androidx.preference.PreferenceManager;

//Listener for the Ok of the auto-start dialog: opens the maker's auto-start settings screen
public class AutoStartClickListener implements DialogInterface.OnClickListener {

    public final Context context;

    public AutoStartClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is shown until the user has been sent to the settings screen once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("first_time_two", false).apply();
        // Lower-casing makes the comparisons below ignore case, so a brand reported in capitals
        // still matches.
        String brand = Build.BRAND.toLowerCase();
        Intent intent = new Intent();
        // Any brand not named in the checks falls through to the final branch's component.
        if (brand.equals("xiaomi")) {
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        } else if (brand.equals("letv")) {
            intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
        } else if (brand.equals("honor")) {
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        } else if (brand.equals("huawei")) {
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        } else if (brand.equals("oppo")) {
            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        } else {
            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
        }
        // If the chosen component is absent on the device, startActivity throws
        // ActivityNotFoundException. The exception is only logged, and the flag written above
        // stays false even though no screen opened.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
