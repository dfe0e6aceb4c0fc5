/*
 * Shows a ProgressDialog with the given message at once and returns it for the caller to dismiss;
 * an outside touch closes it only when isCancelOnTouchOutside is true.
 */
package com.ralrerio.mca.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {

    public static AlertDialog showDialog(Context context, String progressMessage, boolean isCancelOnTouchOutside) {
        AlertDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(progressMessage);
        progressDialog.setCanceledOnTouchOutside(isCancelOnTouchOutside);
        progressDialog.show();
        return progressDialog;
    }
}
