/*
 * Takes incoming SMS broadcasts, checks the first message's sender against G.smsSender in three
 * number formats, and on a match cuts the verification code out of the body. It stores the code in
 * a static field and sends it as a local "sms" broadcast.
 */
package ir.midanix.app.netcsetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {
    public static int count = 0;
    public static String code ="";
    SmsMessage smsMessage;
    String senderAddress,messageText;

    /**
     * Reads the message saved by onReceive, so it must only be called after smsMessage is set.
     */
    public void forwardCode(Context context){
        String messageText = smsMessage.getMessageBody();
        // the verification code follows a fixed 39-character prefix
        code = messageText.substring(39, messageText.length());
        // The static code field keeps any hyphens; only the broadcast copy has them removed.
        Intent intent = new Intent("sms");
        // With "12-34" after the prefix, the "code" extra carries "1234".
        intent.putExtra("code", code.replace("-",""));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
        // Only the first PDU is decoded.
        smsMessage = SmsMessage.createFromPdu((byte[]) pdus[0]);
        String senderAddress = smsMessage.getOriginatingAddress();
        // The same sender can arrive as "+98…", bare, or "98…"; each form leads to the same
        // forwarding.
        if(senderAddress.equals("+98"+G.smsSender)) {
            forwardCode(context);
        }
        else if(senderAddress.equals(G.smsSender)) {
            forwardCode(context);
        }else  if(senderAddress.equals("98"+G.smsSender)) {
            forwardCode(context);
        }

    }
}
