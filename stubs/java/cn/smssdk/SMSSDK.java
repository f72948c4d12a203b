/*
 * Stand-in for cn.smssdk.SMSSDK of the Mob SMSSDK (an outside SMS verification-code library that
 * no package registry serves). It sends no SMS: getVerificationCode issues a random 4-digit code,
 * logs it (tag "SMSSDK"), keeps it for lastCode(phone) and writes it to the file
 * <moln.sms.dir>/<phone>.code (system property moln.sms.dir, default java.io.tmpdir), so that the
 * person running the app, a test or the stand-in cloud can learn it. The result then goes to
 * every registered EventHandler, on the calling thread.
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    private static final String TAG = "SMSSDK";

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private static final Random random = new Random();

    public static void initSDK(Context context, String appKey, String appSecret) {
        Log.i(TAG, "initSDK " + appKey);
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    /**
     * Issues a code for the number and reports {@link #EVENT_GET_VERIFICATION_CODE} to the
     * registered handlers: {@link #RESULT_COMPLETE} (no data), or {@link #RESULT_ERROR} with
     * the exception when the code file cannot be written.
     */
    public static void getVerificationCode(String country, String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(phone, code);
        Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
        File file = new File(System.getProperty("moln.sms.dir", System.getProperty("java.io.tmpdir")),
                phone + ".code");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(code.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, e);
            return;
        }
        notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    /** The last code issued for the number, or null if none was. */
    public static String lastCode(String phone) {
        return codes.get(phone);
    }

    private static void notifyHandlers(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
