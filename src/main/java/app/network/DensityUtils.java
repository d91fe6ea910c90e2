package app.network;

import android.content.Context;

/**
 * dp to pixel conversion for the screen's density.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
