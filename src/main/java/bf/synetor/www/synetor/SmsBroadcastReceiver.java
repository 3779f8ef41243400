/*
 * Watches incoming SMS broadcasts, but only while Constants.isDemoMode is true. It looks for a
 * message from sender "3388". The first match puts its body into Constants.codeKey and turns
 * Constants.isOfflineMode on. createSmsMessage decodes each PDU with the bundle's format on API 23
 * and above, and with the older call below that.
 */
package bf.synetor.www.synetor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import app.synetor.Constants;

public class SmsBroadcastReceiver extends BroadcastReceiver {
	private SmsMessage createSmsMessage(Object pdu,Bundle bundle){
		SmsMessage mySms;
		//Si la version du sdk est superieur ou egale a 23, le format est requis
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			String format = bundle.getString("format");
			mySms=SmsMessage.createFromPdu((byte[])pdu, format);
		}else{
			mySms=SmsMessage.createFromPdu((byte[])pdu);
		}
		return mySms;
	}
	
	@Override
	public void onReceive(Context context, Intent reSms) {
		if(!Constants.isDemoMode)
			return;
		/*
		 * Filtrage par expediteur de l'Sms (3388)
		 */
		System.out.println("--------Receive SMS--------");
		if(reSms.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){
			Bundle idReSmsBundle=reSms.getExtras();
			if(idReSmsBundle!=null){
				Object[] pdus=(Object[]) reSms.getExtras().get("pdus");
				if(pdus!=null){
					for(Object idTousPdus:pdus){
						SmsMessage msg=createSmsMessage(idTousPdus, idReSmsBundle);
						if(msg.getDisplayOriginatingAddress().equals("3388")){
							Constants.codeKey=msg.getDisplayMessageBody();
							Constants.isOfflineMode=true;
							// Returning here ignores any later PDUs in the same broadcast.
							return;
						}
					}
				}
			}
		}
		
	}
}
