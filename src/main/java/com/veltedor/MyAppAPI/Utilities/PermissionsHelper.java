package com.veltedor.MyAppAPI.Utilities;

// request codes and callbacks for the runtime permissions the managers ask the screens for
public class PermissionsHelper {
    /**
     * each permission needs its own code; the requestor gets it back in permissionGranted to tell
     * its requests apart
     */
    public static final int REQUEST_CALENDAR_PERMISSION_CODE = 100;
    public static final int REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE = 101;

    // told when the permissions it asked for are granted
    public interface PermissionRequestor {
        void permissionGranted(int requestCode, Object data);
    }

    // a screen that asks the user for permissions on a requestor's behalf
    public interface PermissionRequestHandler {
        void requestPermissions(String[] permissions, int requestCode, PermissionRequestor requestor, Object data);
    }
}
