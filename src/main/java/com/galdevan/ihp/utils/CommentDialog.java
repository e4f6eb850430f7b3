package com.galdevan.ihp.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdevan.ihp.R;

/**
 * A dialog asking for a comment: a logo and title, a text box and a confirm button, which the
 * caller fills and listens to.
 */
public class CommentDialog extends Dialog {
    public ImageView imgLogo;
    public TextView txtTitle;
    public EditText valueEditText;
    public Button confirmButton;

    public CommentDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment);
        imgLogo = findViewById(R.id.imgLogo);
        txtTitle = findViewById(R.id.txtTitle);
        valueEditText = findViewById(R.id.valueEditText);
        confirmButton = findViewById(R.id.confirmButton);
    }
}
