/*
 * Checks that an ITADeviceInfo written to a Parcel and read back through CREATOR keeps every
 * field, the nickname included.
 */
package com.elsatix.cloud.framework.obj;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ITADeviceInfoTest {

    /** The device list crosses the service's binder as parcels. */
    @Test
    public void aParcelledDeviceKeepsItsFields() {
        ITADeviceInfo device = new ITADeviceInfo("D1", "brand", "Hub", "C0FFEE000006", true, "key");
        // The nickname is set after construction, so the round trip also covers a setter-only
        // field.
        device.setmNickname("Kitchen");
        Parcel parcel = Parcel.obtain();
        device.writeToParcel(parcel, 0);
        // The parcel is rewound before reading; otherwise CREATOR would read from its end.
        parcel.setDataPosition(0);
        ITADeviceInfo copy = ITADeviceInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // All seven fields are joined into one string, so a mismatch shows every field at once.
        assertEquals("D1 brand Hub C0FFEE000006 true key Kitchen", copy.getId() + " " + copy.getmBrand() + " "
                + copy.getName() + " " + copy.getmMac() + " " + copy.ismOnline() + " " + copy.getmDeviceKey() + " "
                + copy.getmNickname());
    }
}
