/*
 * Shows a full-screen matrix rain splash view as the activity's content, passes it the bottom
 * system window inset each time insets are applied, and starts its animation.
 */
package cn.ralbeza.app;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MatrixRainSplashView view = new MatrixRainSplashView(this);
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            view.setBottomInsetPx(insets.getSystemWindowInsetBottom());
            return insets;
        });
        setContentView(view);
        view.startAnimation();
    }
}
