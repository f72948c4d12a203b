/*
 * Loads two parallel string arrays from resources, lists the titles in a one-line ListView, and on
 * a tap passes the URL at the same index to WebContent as the "murl" extra. Back is intercepted to
 * open the home screen, and a static instance lets other screens close this tab.
 */
package com.dorrivik.MOLN;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Discover tab: lists the articles of R.array.discover_titles; a tap opens the matching page of
 * R.array.discover_urls in WebContent.
 */
public class TabContent03 extends AppCompatActivity {
    public static TabContent03 instance = null;
    ListView article_list;
    String[] titles;
    String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_content03);
        instance = this;
        initFontScale();
        titles = getResources().getStringArray(R.array.discover_titles);
        // urls needs at least as many entries as titles: the click handler indexes it by list
        // position, so a shorter array throws ArrayIndexOutOfBoundsException on the later rows.
        urls = getResources().getStringArray(R.array.discover_urls);
        article_list = (ListView) findViewById(R.id.article_list);
        article_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        article_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mainIntent = new Intent(TabContent03.this, WebContent.class);
                // position is the row index in titles, e.g. the third row sends urls[2].
                mainIntent.putExtra("murl", urls[position]);
                startActivity(mainIntent);
            }
        });
    }

    /**
     * Needs onCreate to have run first, as instance starts as null.
     */
    public static void closeThis() {
        instance.finish();
    }

    // Back key sends the app to the home screen instead of leaving this tab, as on the other tabs.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first key-down, so holding Back does not launch
        // home again and again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        // Nothing returns true above, so the superclass still receives the Back key after home has
        // been launched.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pins fontScale to 1 and scaledDensity to density, so sp sizes equal dp here as well.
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
