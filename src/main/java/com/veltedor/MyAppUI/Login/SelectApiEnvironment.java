/*
 * Lets a user switch the API environment through two dialogs: a prompt for a code, then a
 * single-choice list of environments that appears only when the typed text matches a fixed string.
 * Picking an entry stores its name through ApiConstants.Services and then logs the user out via
 * LoginManager.
 */
package com.veltedor.MyAppUI.Login;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Managers.LoginManager;

class SelectApiEnvironment {

    static void promptUser(final Activity activity) {

        final EditText textCode = new EditText(activity);

        new AlertDialog.Builder(activity)
                .setTitle("Enter Code")
                .setMessage("Please enter the security code.")
                .setView(textCode)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String appPass = "12!80nly";
                        String textcode = textCode.getText().toString();

                        // The comparison is exact and case-sensitive. A mismatch just returns, so
                        // the prompt closes with no message and no second dialog.
                        if (!textcode.equals(appPass)) {
                            return;
                        }

                        selectEnvironment(activity);
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    private static void selectEnvironment(final Activity activity){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Please select the API to use. Current API is - " + ApiConstants.Services.getApiEnvironment());

        final String[] items = {"Production", "Staging", "Test", "MacDebug"};
        // Maps the current environment name to its position in items so the list opens with it
        // checked. Any name not matched falls back to 0 (Production); for example, "Test" gives 2.
        int selectedIndex = ApiConstants.Services.getApiEnvironment().equals("MacDebug")
                ? 3 : ApiConstants.Services.getApiEnvironment().equals("Test") ? 2
                : ApiConstants.Services.getApiEnvironment().equals("Staging") ? 1 : 0;

        builder.setNegativeButton("Cancel", null);


        builder.setSingleChoiceItems(items, selectedIndex,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index into items, so the stored value is always one of the
                // four names. The logout runs on every pick, even when the current environment is
                // chosen again.
                ApiConstants.Services.setApiEnvironment(items[which]);
                LoginManager.logOut();
                dialog.dismiss();
            }
        });


        builder.show();

    }

}
