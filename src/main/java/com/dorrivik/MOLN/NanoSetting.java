package com.dorrivik.MOLN;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The nano (temperature patch): its connection and battery from the hub's "hub_devinfo", as
 * ThermoSetting shows the thermo's, and the way to its fever records (NanoTimeList).
 */
public class NanoSetting extends ThermoSetting {
    public static NanoSetting instance = null;

    {
        sensor = "nano";
        layout = R.layout.activity_nano_setting;
        connectView = R.id.nano_connect_state;
        batteryView = R.id.nano_battery_text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        findViewById(R.id.fever_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(NanoSetting.this, NanoTimeList.class);
                startActivity(mainIntent);
            }
        });
    }

    public static void closeThis() {
        instance.finish();
    }
}
