/*
 * Listens for the Play services SMS_RETRIEVED broadcast and forwards its outcome to the single
 * SmsCallback set through setCallback. onReceive reads the Status extra. On success it passes the
 * raw message text to onReceived, and a timeout calls onTimeout. Three error codes each call
 * onError with a fixed message. The broadcast is dropped when no callback is set, for any other
 * status code, and for any other action.
 */
package bf.synetor.www.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SMSReceiver extends BroadcastReceiver {

    private SmsCallback callback;
    public SMSReceiver() {
    }

    public interface SmsCallback {
        void onReceived(String code);
        void onTimeout();

        void onError(String error);
    }

    /**
     * Replaces any earlier callback, since only one listener is held.
     */
    public void setCallback(SmsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())){
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
            switch (status.getStatusCode()){
                // success
                case CommonStatusCodes.SUCCESS:{
                    // The full SMS text is passed on unparsed; pulling out the code is left to the
                    // callback.
                    String payload = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                    if(callback != null){
                        callback.onReceived(payload);
                    }
                    break;
                }
                // timeout
                case CommonStatusCodes.TIMEOUT:{
                    if(callback != null){
                        callback.onTimeout();
                    }
                    break;
                }
                // API not connected
                case CommonStatusCodes.API_NOT_CONNECTED:{
                    if(callback == null)
                        break;

                    callback.onError("API NOT CONNECTED");
                    break;
                }
                // network error
                case CommonStatusCodes.NETWORK_ERROR:{
                    if(callback == null)
                        break;

                    callback.onError("NETWORK ERROR");
                    break;
                }
                // generic error
                case CommonStatusCodes.ERROR:{
                    if(callback == null)
                        break;

                    callback.onError("SOME THING WENT WRONG");
                    break;
                }

            }
        }
    }
}
