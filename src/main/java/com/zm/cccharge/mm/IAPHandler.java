/*
 * Relays purchase SDK results to the notify handler that MMCharge supplies. Each incoming message
 * is copied into a fresh one with the same what: init results also carry arg1 and obj, billing
 * results also carry the data Bundle, and other codes pass only the what.
 */
package com.zm.cccharge.mm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class IAPHandler extends Handler {

    private Context mCtx = null;
    public final static int INIT_FINISH     =10000;
    public final static int BILL_FINISH     =10001;
    public final static int QUERY_FINISH    =10002;
    public final static int UNSUB_FINISH    =10003;
    private MMCharge mMMCharge=null;

    public IAPHandler(Context ctx,MMCharge mmcharge) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread posted
        // the message.
        super( ctx.getMainLooper() );
        mCtx=ctx;
        mMMCharge=mmcharge;
    }

    @Override
    public void handleMessage( Message msg ) {
        super.handleMessage( msg );

        if(mMMCharge!=null){
            // A new Message is needed because the one being handled is recycled by the looper
            // after dispatch and cannot be sent again.
            Message postmsg=Message.obtain();
            switch ( msg.what ) {
                case INIT_FINISH:
                    postmsg.arg1=msg.arg1;
                    postmsg.obj = msg.obj;
                    break;
                case BILL_FINISH:
                    postmsg.arg1=msg.arg1;
                    postmsg.setData(msg.getData());
                    postmsg.obj = msg.obj;
                    break;
                default:
                    break;
            }
            postmsg.what = msg.what;
            Handler handler = mMMCharge.GetNotifyHandler();
            if(handler!=null){
                handler.sendMessage(postmsg);
            }
        }
    }
}
