/*
 * Receives purchase SDK callbacks and turns them into Android messages. Init results are queued to
 * IAPHandler with sendToTarget, and IAPHandler relays them onward. Billing results are packed into
 * a BILL_FINISH message and passed straight to MMCharge.onPayFinishResp. setMMCharge must be
 * called before billing finishes, or the result is dropped. The download, apply, query and
 * unsubscribe callbacks do nothing.
 */
package com.zm.cccharge.mm;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
    private final String TAG = "aee";
    private Context mCtx=null;
    private IAPHandler mIapHandler=null;
    private MMCharge mMMCharge=null;

    public IAPListener(Context context, IAPHandler iapHandler){
        mCtx=context;
        mIapHandler=iapHandler;
    }

    public void setMMCharge(MMCharge mmCharge){
        mMMCharge=mmCharge;
    }

    public MMCharge getMMCharge(){
        return mMMCharge;
    }

    @Override
    public void onAfterApply() {

    }

    @Override
    public void onAfterDownload() {

    }

    @Override
    public void onBeforeApply() {

    }

    @Override
    public void onBeforeDownload() {

    }

    @Override
    public void onBillingFinish(int code, HashMap payInfo) {
        Log.i( TAG, "billing finish, status code = " + code );
        if(mIapHandler!=null){
            String orderID="";
            String paycode="";
            String leftday="";
            // Unlike the empty-string defaults above, these two stay null in the bundle when
            // payInfo is null.
            String tradeID=null;
            String ordertype=null;
            String result="";
            Bundle bundle=new Bundle();
            Message message=mIapHandler.obtainMessage(IAPHandler.BILL_FINISH);
            // Codes 102, 104 and 1001 are all treated as accepted. Any other code stores succcode
            // 0 and uses the SDK's reason text as the result.
            if(code == 102 || code == 104 || code == 1001){
                result="系统已接受支付请求,请稍后查看您的账户";
                if (payInfo!=null) {
                    // Each value is cast to String, so a non-String entry in payInfo would throw
                    // ClassCastException.
                    orderID=(String)payInfo.get( "OrderId" );
                    leftday=(String)payInfo.get( "LeftDay" );
                    paycode=(String)payInfo.get( "Paycode" );
                    tradeID=(String)payInfo.get( "TradeID" );
                    ordertype=(String)payInfo.get( "OrderType" );
                }
                bundle.putInt( "succcode", 1 );
                bundle.putString( "orderid", orderID );
                bundle.putString( "leftday", leftday );
                bundle.putString( "paycode", paycode );
                bundle.putString( "tradeid", tradeID );
                bundle.putString( "ordertype", ordertype );
            }else{
                bundle.putInt( "succcode", 0 );
                result=Purchase.getReason( code );
            }
            // The message is given to MMCharge directly, so for billing its target handler never
            // runs.
            if(message!=null){
                message.obj=result;
                message.setData( bundle );
                if(mMMCharge!=null){
                    mMMCharge.onPayFinishResp(message);
                }
            }
        }
    }

    @Override
    public void onInitFinish(int code) {
        if(mIapHandler!=null){
            Log.i( TAG, "Init finish, status code = " + code );
            Message message=mIapHandler.obtainMessage(IAPHandler.INIT_FINISH);
            // obj carries the SDK's reason text and arg1 the raw code, and IAPHandler copies both
            // into the message it forwards.
            message.obj=Purchase.getReason( code );
            message.arg1=code;
            message.sendToTarget();
        }
    }

    @Override
    public void onQueryFinish(int code, HashMap queryInfo) {
    }

    @Override
    public void onUnsubscribeFinish(int code) {
    }
}
