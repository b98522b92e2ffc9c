/*
 * Stand-in for the ad service's banner: no ad server can be reached here, so it shows a plain "Ad"
 * box and answers every load with "no ad received".
 */
package adservice;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A banner; a click on it is reported as a click.
 */
public class BannerAdView extends TextView {

    /**
     * What becomes of a banner.
     */
    public interface Listener {
        void onAdReceived();

        void onAdFailed();

        void onAdClicked();
    }

    private Listener listener;

    public BannerAdView(Context context) {
        super(context);

        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Asks for an ad. The answer, always that none was received, comes on the main thread.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });
    }
}
