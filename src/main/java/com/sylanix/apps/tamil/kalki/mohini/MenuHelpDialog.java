package com.sylanix.apps.tamil.kalki.mohini;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Last step of the reader's first-run tour: explains the page gestures and the menu bar buttons.
 */
public class MenuHelpDialog extends Dialog {

    public MenuHelpDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_menu_help);

        findViewById(R.id.btn_menu_help_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
