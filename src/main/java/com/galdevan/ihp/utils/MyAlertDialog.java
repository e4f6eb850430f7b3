/*
 * Wraps an AlertDialog.Builder so callers can chain setMessage and then call show, which adds an
 * "Okay" button that hides the dialog.
 */
package com.galdevan.ihp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyAlertDialog {
    AlertDialog.Builder builder;
    AlertDialog alertDialog;

    public MyAlertDialog(Context context){
        builder = new AlertDialog.Builder(context);
    }

    public MyAlertDialog setMessage(String msg){
        builder.setMessage(msg);
        return  this;
    }

    public void show(){
        builder.setPositiveButton("Okay",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.hide();
            }
        });
        // This is assigned before show, so the button listener finds it set, because the listener
        // reads the field only when clicked.
        alertDialog = builder.create();
        alertDialog.show();
    }

}
