package com.dorrivik.MOLN;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAUpLoadHistoryAttachmentResultCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen for editing a care record from TabContent02: UserRecordUpload's form, filled from the
 * string extras, and saved as the record's history attachment, which TabContent02 prefers to its
 * "daily" value.
 */
public class UserRecordChange extends UserRecordUpload {

    public static UserRecordChange instance = null;

    String history_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    int layout() {
        return R.layout.activity_user_record_change;
    }

    /**
     * TabContent02 leaves nursing and diapers out when the row shows none, and timestamp is null
     * when the row's date does not parse.
     */
    @Override
    void fill() {
        Bundle b = getIntent().getExtras();
        history_id = b.getString("history_id");
        timestamp = b.getString("timestamp");
        image = b.getString("image", "");
        baby_name = b.getString("baby_name", "");
        text_edit.setText(b.getString("text", ""));
        nursing_edit.setText(b.getString("nursing", ""));
        diapers_edit.setText(b.getString("diapers", ""));
        drug_edit.setText(b.getString("drug", ""));
        if (timestamp != null) {
            record_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.valueOf(timestamp) * 1000)));
        }
        // Only the copy TabContent02 has already cached as <image>.png is shown; the name is kept.
        if (image.length() > 0 && new File(getFilesDir(), image + ".png").exists()) {
            ((ImageView) findViewById(R.id.record_image)).setImageBitmap(BitmapFactory.decodeFile(getFilesDir() + "/" + image + ".png"));
        }
    }

    @Override
    void save(String record) {
        ITAMachine.upLoadHistoryAttachment(MainActivity.deviceId, history_id, record, new ITAUpLoadHistoryAttachmentResultCallback() {
            @Override
            public void onSuccess() {
                saved();
            }

            @Override
            public void onFail(int errorCode) {
                failed(errorCode);
            }
        });
    }

    /**
     * Needs an onCreate to have run first, since instance starts as null.
     */
    public static void closeThis() {
        instance.finish();
    }
}
