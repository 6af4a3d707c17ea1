// Stand-in for TedPermission 2.x's com.gun0912.tedpermission.TedPermission: version 2 is not
// served by the registry. It hands every request on to the served version 3 builder
// (com.gun0912.tedpermission.normal.TedPermission), which does the real permission check.
package com.gun0912.tedpermission;

import android.content.Context;

import com.gun0912.tedpermission.provider.TedPermissionProvider;

/**
 * Version 2 entry point. The returned builder is the real version 3 one, so setPermissionListener,
 * setDeniedMessage, setGotoSettingButtonText, setPermissions and check behave as in the library.
 */
public class TedPermission {

    private TedPermission() {
    }

    /**
     * Starts a permission request. Version 3 takes its context from its own provider
     * (TedPermissionProvider, declared in the manifest); when that provider has not been created
     * (as under Robolectric, which starts no providers), the given context's application is used.
     */
    public static com.gun0912.tedpermission.normal.TedPermission.Builder with(Context context) {
        if (TedPermissionProvider.context == null) {
            TedPermissionProvider.context = context.getApplicationContext();
        }
        return com.gun0912.tedpermission.normal.TedPermission.create();
    }
}
