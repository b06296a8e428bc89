// Stand-in for the host application's access control: a single user with every permission.
package com.im.df.api.friend.security;

import com.im.df.api.ddl.DFSchema;

/**
 * Permission checks of the host. There are no users or roles here, so every permission is granted.
 */
public final class AccessControls {

    private AccessControls() {
    }

    public static boolean canCreateOrEditScripts(DFSchema schema) {
        return true;
    }

    public static boolean canExportStructures(DFSchema schema) {
        return true;
    }

    public static boolean canEditData(DFSchema schema) {
        return true;
    }
}
