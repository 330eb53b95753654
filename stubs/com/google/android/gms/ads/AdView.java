/*
 * Stand-in for the Google Mobile Ads banner view, which this project does not rebuild. It is an
 * empty view the layout inflates: it requests, shows and tracks no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The real AdView requests an ad here; this stub does nothing.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
