/*
 * Shows a feedback dialog without a title. Its submit button passes the stored choice to the
 * listener set through setListeners and then cancels the dialog; setListeners returns the dialog
 * so it can be chained with show().
 */
package com.main.apps.sdk.helpers.ratehandler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.main.apps.aiapp.R;

public class RateDialogChoices extends Dialog {

    Context context;
    private RateDialogChoicesListeners listeners;
    /**
     * Reported to onSubmit with whatever value it holds when submit is tapped; it starts at 0.
     */
    private int currentChoice = 0;

    public RateDialogChoices(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setContentView(R.layout.z_sy_rate_dialog_choices_b);

        findViewById(R.id.btn_submit).setOnClickListener(view -> {

            listeners.onSubmit(currentChoice);

            RateDialogChoices.this.cancel();
        });


    }

    public RateDialogChoices setListeners(RateDialogChoicesListeners listeners) {
        this.listeners = listeners;
        return this;
    }

    public interface RateDialogChoicesListeners {

        void onSubmit(int currentChoice);

    }


}
