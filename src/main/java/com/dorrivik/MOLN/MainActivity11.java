/*
 * Shows a web page in a WebView with back, forward and reload buttons, and at start asks
 * ITAMachine for the user's bound devices, keeping the first one's id in deviceId. Two more
 * buttons use that id: one uploads a fixed JSON attachment to the device's history, and the other
 * reads history back and logs the attachment's desc, temple and image fields. Both buttons read
 * deviceId at tap time, so they only see a device once the bound-device callback has set it. The
 * hardware back key steps back through the WebView's history before falling through to the
 * activity's default handling.
 */
package com.dorrivik.MOLN;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAQueryBoundDeviceListResultCallback;
import com.elsatix.cloud.framework.callback.ITAQueryDeviceArgumentsHistoryByTimeResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpLoadHistoryAttachmentResultCallback;
import com.elsatix.cloud.framework.obj.ITADeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity11 extends AppCompatActivity {
    private static final String INJECTION_TOKEN = "**injection**";
    private WebView mwebview;
    Button goback;
    Button goforward;
    Button refresh;
    Button bindButton;
    Button queryButton;
    /**
     * Set only by the bound-device callback. It stays null if that call fails or returns no
     * devices, and the upload and query buttons then pass null.
     */
    String deviceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that the layout is inflated with the pinned font scale
        // rather than the system one.
        initFontScale();
        setContentView(R.layout.activity_main11);
        mwebview = (WebView) findViewById(R.id.id_webview);
        goback = (Button) findViewById(R.id.back_button);
        goforward = (Button) findViewById(R.id.forward_button);
        refresh = (Button) findViewById(R.id.refresh_button);
        bindButton = (Button)findViewById(R.id.bind_button);
        queryButton = (Button) findViewById(R.id.query_button);

        mwebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mwebview.getSettings().setJavaScriptEnabled(true); //设置WebView支持Javascript
        mwebview.getSettings().setSupportZoom(true); //设置WebView支持手势缩放
        mwebview.getSettings().setBuiltInZoomControls(true); //设置WebView是否支持使用屏幕控件或手势进行缩放
        // A wide viewport with overview mode lays the page out at its declared width and then
        // zooms out so that width fits the screen.
        mwebview.getSettings().setUseWideViewPort(true);
        mwebview.getSettings().setLoadWithOverviewMode(true);
        //缓存
        mwebview.getSettings().setAppCacheEnabled(true);
        mwebview.getSettings().setDomStorageEnabled(true);
        mwebview.getSettings().setJavaScriptEnabled(true);
        mwebview.loadUrl("https://www.baby-app.example/site/article_title.html"); // 加载网页
        // A tapped http(s) link returns false, so the WebView opens it and keeps it in the history
        // that the back and forward buttons use; any other link is handed to an outside app.
        mwebview.setWebViewClient(new WebViewClient() //非http(s)链接交给外部应用打开，http(s)链接在本页打开
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent;
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch(Exception e) {

                    }
                }else{
                    Log.e("aaaaaa======",url);
                    return false;
                }
                return true;
            }
        });
        // The result comes back through the callback. Only a non-null, non-empty list changes
        // deviceId, and the entry at index 0 is taken. For example, two bound devices give the
        // first device's id, and an empty list leaves the earlier value.
        ITAMachine.userGetBindDeviceList(new ITAQueryBoundDeviceListResultCallback() {
            @Override
            public void onSuccess(String s, ArrayList<ITADeviceInfo> arrayList) {
                if (arrayList != null && !arrayList.isEmpty()) {
                    deviceId = arrayList.get(0).getId();
                }
                Log.d("aaaaaa======", "deviceId:" + deviceId);

            }

            @Override
            public void onFail(int errCode) {
                Log.e("aaaaaa======", "errCode:" + errCode);
            }
        });
        // The back, forward and reload buttons act only on the WebView's own history and current
        // page and keep no state of their own.
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mwebview.goBack();
            }
        });
        goforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mwebview.goForward();

            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mwebview.reload();

            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uploads a fixed JSON string with desc, temple and image keys for the current
                // deviceId. The query button later parses these same three keys out of the
                // attachment it reads back.
                ITAMachine.upLoadHistoryAttachment(deviceId, "1489132687971", "{\"desc\":\"这就是个测jbuhuhuhu试\",\"temple\":\"370sergtwer\",\"image\":\"2017020efef1\"}", new ITAUpLoadHistoryAttachmentResultCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d("aaaaaa======", "success");
                    }

                    @Override
                    public void onFail(int errCode) {
                        Log.e("aaaaaa======", "error" + errCode);
                    }
                });
            }
        });
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback below reads only the attachment values, even though history for
                // thermo_temp_01 is requested as well.
                List<String> keys = new ArrayList<String>();
                keys.add("thermo_temp_01");
                keys.add("attachment");
                // Requests history for exactly the two argument names in keys.
                ITAMachine.queryDeviceArgumentsHistoryById(deviceId,keys,"0","1","5",new ITAQueryDeviceArgumentsHistoryByTimeResultCallback() {
                    @Override
                    public void onSuccess(String s, List<Bundle> list) {
                        // The attachment is read from the second record; with fewer records, or
                        // none on that one, there is nothing to read.
                        if (list.size() < 2 || list.get(1).getString("attachment") == null) {
                            return;
                        }
                        // Logs the raw text first, so it stays visible even when the JSON parse
                        // below fails.
                        Log.i("aaaaaa======", "content=" + list.get(1).getString("attachment"));

                        try{
                            // Text that is not JSON, or a missing desc, temple or image key,
                            // throws JSONException, which is then logged. Lines logged before the
                            // failing key remain: if only image is missing, desc and temple are
                            // logged and then the exception.
                            JSONObject jsonObject = new JSONObject(list.get(1).getString("attachment"));
                            Log.i("aaaaaa======", "content=" + jsonObject.getString("desc"));
                            Log.i("aaaaaa======", "content=" + jsonObject.getString("temple"));
                            Log.i("aaaaaa======", "content=" + jsonObject.getString("image"));

                        }catch (JSONException e){
                            e.printStackTrace();
                            Log.e("aaaaaa======",e.toString());

                        }


                    }

                    @Override
                    public void onFail(String s, int errCode) {
                        Log.e("aaaaaa======", "" + errCode);
                    }
                });
            }
        });

    }
    /**
     * Back is consumed only while the WebView has an earlier page. On the first page, or for any
     * other key, the default activity handling runs.
     */
    @Override
    //设置回退
    //覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mwebview.canGoBack()) { //表示按返回键
            mwebview.goBack(); //后退
            return true; //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads every URL, whatever its scheme, into the same WebView itself, and returns true so the
     * WebView does not also load it.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("aaaaaa======", "222222");
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Forces fontScale to 1.0 and recomputes scaledDensity from density, so sp sizes ignore the
     * system font setting. For example, with density 3.0 and a system font scale of 1.3,
     * scaledDensity becomes 3.0 instead of 3.9.
     */
    private void initFontScale() {
        //解决在应用中改变字体大小的问题
        Configuration configuration = this.getResources().getConfiguration();
        configuration.fontScale = (float) 1.0; // # 1 是标准字体
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }
}
