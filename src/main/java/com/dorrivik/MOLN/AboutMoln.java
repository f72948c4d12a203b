/*
 * Fills a static about screen: the version row comes from this app's own package info, the
 * description is a fixed string, and the back arrow just finishes the activity. The newest
 * instance is kept statically so other code can close it.
 */
package com.dorrivik.MOLN;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the app name, its version and what the app does.
 */
public class AboutMoln extends AppCompatActivity {
    public static AboutMoln instance = null;
    ImageView back_button;
    TextView version_text;
    TextView about_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_moln);
        // Overwritten by each onCreate and not cleared here, so it points to the newest screen
        // even after that one finishes.
        instance = this;
        initFontScale();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        back_button = (ImageView) findViewById(R.id.back_button);
        version_text = (TextView) findViewById(R.id.version_text);
        about_text = (TextView) findViewById(R.id.about_text);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // On NameNotFoundException the version row keeps the layout's text; the error is only
            // printed.
            version_text.setText("版本：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        about_text.setText("MOLN是一款宝宝健康看护应用。配合MOLN基站、体温贴和体温计使用，" +
                "可以随时查看宝宝的体温、运动量和房间的温湿度，记录喂奶、喂药、换尿不湿等日常护理，" +
                "并保存宝宝的发烧记录和医疗卡，帮助您更安心地照顾宝宝。");
    }

    /**
     * Throws NullPointerException if no AboutMoln was created yet, as instance starts as null.
     */
    public static void closeThis() {
        instance.finish();
    }

    /**
     * Pins fontScale to 1 and sets scaledDensity to density, so sp renders as dp: density 3.0
     * gives scaledDensity 3.0 whatever the user's font setting.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }
}
