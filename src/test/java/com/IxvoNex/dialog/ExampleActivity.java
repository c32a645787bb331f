/*
 * Calls dlg.Show only after the base Activity setup finishes, so the dialog opens as soon as this
 * host is created.
 */
package com.IxvoNex.dialog;

import android.app.Activity;
import android.os.Bundle;

// The README's usage example: a host Activity that opens the promo dialog.
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dlg.Show(this);
    }
}
