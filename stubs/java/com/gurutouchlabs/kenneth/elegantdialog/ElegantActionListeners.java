// Stand-in for com.github.Kennethss:ElegantDialog (not served): told which of the dialog's buttons was pressed.
package com.gurutouchlabs.kenneth.elegantdialog;

import android.content.DialogInterface;

public interface ElegantActionListeners {
    void onPositiveListener(ElegantDialog dialog);

    void onNegativeListener(ElegantDialog dialog);

    void onGotItListener(ElegantDialog dialog);

    void onCancelListener(DialogInterface dialog);
}
