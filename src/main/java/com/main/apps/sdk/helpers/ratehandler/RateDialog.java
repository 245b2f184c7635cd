/*
 * Shows a five-star rating dialog without a title. Tapping a star fills that star and every star
 * before it, and stores the rating. The later button reports the current rating through onCancel
 * and closes the dialog. The submit button reports it through onSubmit and closes the dialog. Both
 * results go to the listener given to setListeners, so that listener must be set before either
 * button is tapped.
 */
package com.main.apps.sdk.helpers.ratehandler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.main.apps.aiapp.R;

public class RateDialog extends Dialog {

    Context context;
    private RateDialogListeners listeners;
    /**
     * Starts at -1, but onCreate resets it to 0 through refreshRatingStars, and each star tap
     * overwrites it with a value from 1 to 5.
     */
    private int currentRating = -1;

    public RateDialog(Context context) {
        super(context);
        this.context=context;
    }

    /**
     * Stores the rating and repaints the five stars, so the array needs at least five entries. A
     * star at index i is filled when i is below the rating: a rating of 3 fills indexes 0 to 2 and
     * leaves 3 and 4 empty, and a rating of 0 leaves all five empty.
     */
    private void refreshRatingStars(ImageView[] stars,int currentRating) {

        this.currentRating = currentRating;

        for (int i = 0; i < 5; i++) {
            stars[i].setVisibility(View.VISIBLE);

            if (i >= currentRating) {
                stars[i].setImageResource(R.drawable.star_empty);
            } else {
                stars[i].setImageResource(R.drawable.star);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            setContentView(R.layout.z_sy_rate_popup_b);

            ImageView sImg1 = findViewById(R.id.img_s1);
            ImageView sImg2 = findViewById(R.id.img_s2);
            ImageView sImg3 = findViewById(R.id.img_s3);
            ImageView sImg4 = findViewById(R.id.img_s4);
            ImageView sImg5 = findViewById(R.id.img_s5);

            ImageView[] stars=new ImageView[] { sImg1,sImg2,sImg3,sImg4,sImg5 };

            refreshRatingStars(stars,0);

            for(int i=0;i<5;i++)
            {
                // Copied into a final local so each lambda captures its own star index; star index
                // i gives rating i + 1.
                final int count=i;
                stars[i].setOnClickListener(v -> refreshRatingStars(stars,count+1));
            }

            findViewById(R.id.btn_later).setOnClickListener(v -> {

                listeners.onCancel(currentRating);

                RateDialog.this.cancel();
            });

            findViewById(R.id.btn_submit).setOnClickListener(v -> {

                if(currentRating != -1) {

                    listeners.onSubmit(currentRating);

                    RateDialog.this.cancel();

                }
            });

    }

    public RateDialog setListeners(RateDialogListeners listeners) {
        this.listeners = listeners;
        return this;
    }

    public interface RateDialogListeners {

        void onCancel(int currentRating);

        void onSubmit(int currentRating);

    }


}
