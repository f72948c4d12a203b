/*
 * Shows a Dialog holding a NumberPicker of five blood-type labels and, on confirm, copies the
 * picked label and index to the opener's static fields. Any context that is not a
 * medical_card_edit is written to UserInfoEdit.
 */
package com.dorrivik.MOLN;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

/**
 * Blood-type picker. Confirming writes the chosen label and its index into the static fields of
 * the screen that opened it (medical_card_edit or UserInfoEdit).
 */
public class BloodTypeDialog implements NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter {

    public interface Dialogcallback {
        public abstract void dialogdo(String notify);
    }
    Dialogcallback dialogcallback;
    Context context;
    Dialog dialog;
    NumberPicker bloodTypePicker;
    Button sure;
    public BloodTypeDialog(Context con) {
        context = con;
        dialog = new Dialog(context);
        dialog.setTitle("请选择血型");
        dialog.setContentView(R.layout.weel_select);
        bloodTypePicker = (NumberPicker) dialog.findViewById(R.id.hourpicker);
        sure = (Button) dialog.findViewById(R.id.submit_time);
        init();
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof medical_card_edit) {
                    // Index and value coincide because the minimum is 0: value 3 gives the label
                    // B型 and blood_typeNum 3.
                    medical_card_edit.blood_typeStr = bloodTypePicker.getDisplayedValues()[bloodTypePicker.getValue()];
                    medical_card_edit.blood_typeText.setText(bloodTypePicker.getDisplayedValues()[bloodTypePicker.getValue()]);
                    medical_card_edit.blood_typeNum = bloodTypePicker.getValue();
                } else {
                UserInfoEdit.blood_typeStr = bloodTypePicker.getDisplayedValues()[bloodTypePicker.getValue()];
                UserInfoEdit.blood_typeText.setText(bloodTypePicker.getDisplayedValues()[bloodTypePicker.getValue()]);
                UserInfoEdit.blood_typeNum = bloodTypePicker.getValue();
                }
                dialog.dismiss();
            }
        });
    }
    private void init() {
        String[] bloodTypes = { "其他", "O型", "A型", "B型", "AB型"};
        bloodTypePicker.setDisplayedValues(bloodTypes);
        bloodTypePicker.setMinValue(0);
        // The range 0 to 4 has to stay in step with the array, since getDisplayedValues is indexed
        // by the picker value.
        bloodTypePicker.setMaxValue(bloodTypes.length-1);
        // Keeps the picker's inner text field from taking focus, so the value changes only by
        // scrolling and cannot be typed.
        bloodTypePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Starts from the index saved in medical_card_edit, even when the dialog is opened from
        // UserInfoEdit.
        bloodTypePicker.setValue(medical_card_edit.blood_typeNum);
    }
    public void setDialogCallback(Dialogcallback dialogcallback) {
        this.dialogcallback = dialogcallback;
    }
    public void show() {
        dialog.show();
    }
    public void hide() {
        dialog.hide();
    }
    public void dismiss() {
        dialog.dismiss();
    }
    @Override
    public String format(int value) {
        // Pads values below 10 with a leading zero: 7 gives "07", while 12 stays "12".
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }
    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        switch (scrollState) {
            case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:
                break;
            case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
                break;
            case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
        }
    }
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Only logs the old and new values; the selection is read from the picker when confirm is
        // pressed.
        Log.d("aaaaaaaaaa", "原来的值 " + oldVal + "--新值: " + newVal);
    }
}
