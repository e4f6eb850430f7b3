/*
 * Builds a confirmation dialog: setMessage chains, then show adds "Proceed" and "Cancel".
 * "Proceed" hides the dialog and starts the given intent from the given context, and "Cancel" only
 * hides it.
 */
package com.galdevan.ihp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class MyAlertDialog2 {
    AlertDialog.Builder builder;
    AlertDialog alertDialog;

    public MyAlertDialog2(Context context){
        builder = new AlertDialog.Builder(context);
    }

    public MyAlertDialog2 setMessage(String msg){
        builder.setMessage(msg);
        return  this;
    }

    public void show(Context context,Intent intent){
        builder.setPositiveButton("Proceed",(dialogInterface, which) -> {
            alertDialog.hide();
            context.startActivity(intent);
        });
        builder.setNegativeButton("Cancel",(dialogInterface, which) -> {
            alertDialog.hide();
        });
        // Both button lambdas read this field at click time, which comes after it is assigned
        // here.
        alertDialog = builder.create();
        alertDialog.show();
    }

}
