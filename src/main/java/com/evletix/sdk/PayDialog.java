package com.evletix.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PayDialog extends RelativeLayout {
    public static final int LEFT_BUTTON_ID = 10000;
    public static final int RIGHT_BUTTON_ID = 10001;	
    
    public static final int DIALOG_STYLE_DEFAULT = 0;
    
    public static final int DIALOG_STYLE_MM = 1;
    
    public static final String DIALOG_BG_COLOR = "#e0e0e0";
    public static final String MM_BTN_TEXT_COLOR = "#ffffff";
    public static final String CONTENT_TEXT_COLOR ="#ffec980f";
    public static final String GRAY_COLOR = "#b4b4b4";//灰色
    public static final String LIGHT_COLOR = "#0967b1";//深蓝色
    private static int TV_ID2 = 3;//内容文本id
    public static final  int CONTENT_TEXT_ID = TV_ID2;//内容文本Textveiw id
    
    private int TV_ID = 1;//标题文本Textview id
    private int RL_ID = 2;//标题分隔线 Relativelayout id
    private int BT_ID1 = 4;//返回按钮 Button id
    private int BT_ID2 = 5;//充值按钮 Button id
    private AlertDialog mDlg;
    private Context context;
	public PayDialog(Context context,AlertDialog dlg,String tipText,OnClickListener payOnClickListener,OnClickListener cancelOnClickListener,int style) {
		super(context);
		this.context = context;
		mDlg = dlg;
		if (style == DIALOG_STYLE_DEFAULT){
		    initDefaultStyle(context, dlg, tipText, payOnClickListener, cancelOnClickListener);
		}else{
		    initMMStyle(context, dlg, tipText, payOnClickListener, cancelOnClickListener);
		}
	}
	
	//初始化样式
	private  void initDefaultStyle(Context context,AlertDialog dlg,String tipText,OnClickListener payOnClickListener,OnClickListener cancelOnClickListener){
    	//设置对话框的背景色
        this.setBackgroundColor(Color.parseColor(DIALOG_BG_COLOR));
        //添加对话框关闭按钮
        Button cancel = new Button(context);
        cancel.setBackgroundResource(android.R.drawable.ic_delete);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(4, 4, 4, 4);
        cancel.setId(BT_ID1);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(cancel,lp1);
        cancel.setOnClickListener(cancelOnClickListener);
        //标题居中显示
        TextView tv = new TextView(context);
        tv.setText("提示");//标题
        tv.setTextColor(Color.parseColor("#000000"));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setId(TV_ID);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(tv,lp2);
        //添加标题分隔线
        ImageView img = new ImageView(context);
        img.setBackgroundColor(Color.parseColor("#2ba3ff"));//标题分隔线的颜色
		img.setId(RL_ID);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);//分割线的大小，建议使用这个。
        lp3.addRule(RelativeLayout.BELOW,BT_ID1);
        addView(img,lp3);
        //添加提示文本
        TextView tv2 = new TextView(context);
        tv2.setText(tipText);
        tv2.setTextColor(Color.parseColor("#333333"));
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);//适配不同分辨率的屏幕
        tv2.setPadding(10, 10, 10, 10);
        tv2.setId(TV_ID2);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp4.addRule(RelativeLayout.BELOW, RL_ID);
        lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(tv2,lp4);
        //添加确认按钮
        Button button1 = new Button(context);
        button1.setText("确认");
        button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);//适配不同分辨率的屏幕
        button1.setGravity(Gravity.CENTER);
        button1.setTextColor(Color.parseColor("#252037"));
        button1.setBackgroundColor(Color.parseColor("#c9ee5f"));
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp5.addRule(RelativeLayout.BELOW, TV_ID2);
        lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(button1,lp5);
        button1.setOnClickListener(payOnClickListener);
	}
	
	/**
     * MM样式：提示文本加确认、取消两个按钮
     * 
     * @param context
     * @param dlg
     *            所属对话框，用于计算按钮宽度
     * @param tipText
     *            提示内容
     */
    private void initMMStyle(Context context,AlertDialog dlg,String tipText,OnClickListener payOnClickListener,OnClickListener cancelOnClickListener) {
        if (context != null) { 
            int strokeWidth = 3;//边框宽度
            int roundRadius = 3;// 边框圆角弧度
            int strokeColor = Color.parseColor("#525252");// 边框颜色
            int fillColor = Color.parseColor("#e0e1e3");// 内部填充颜色
            GradientDrawable gd = new GradientDrawable();// 创建drawable
            gd.setColor(fillColor);
            gd.setCornerRadius(roundRadius);
            gd.setStroke(strokeWidth, strokeColor);
            this.setBackgroundDrawable(gd);
            this.setPadding(10, 25, 10, 20);
            //提示文本
            TextView tv2 = new TextView(context);
            tv2.setText(tipText);
            tv2.setTextColor(Color.parseColor("#333333"));
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);//适配不同分辨率的屏幕
            tv2.setPadding(10, 10, 10, 10);
            tv2.setId(TV_ID2);//使用同一个id
            RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	lp4.setMargins(10, 10, 10, 15);
        	lp4.addRule(RelativeLayout.BELOW, RL_ID);
        	lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(tv2,lp4);
            //添加左边确定按钮
            Button btnOk = new Button(context); 
            btnOk.setMinHeight(90);
            btnOk.setText("确认");
            btnOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            btnOk.setGravity(Gravity.CENTER);
            btnOk.setTextColor(Color.parseColor("#ffffff"));
            btnOk.setId(LEFT_BUTTON_ID);
            WindowManager.LayoutParams parentlp = dlg.getWindow().getAttributes();
            RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams((parentlp.width - this.getPaddingLeft() - this.getPaddingRight())/2 - 10 , LayoutParams.WRAP_CONTENT);
            lp5.setMargins(2, 0, 0, 0);
        	lp5.addRule(RelativeLayout.BELOW, TV_ID2);
        	lp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	addView(btnOk, lp5);
        	btnOk.setOnClickListener(payOnClickListener);
            //添加右边取消按钮
            Button btnCancel = new Button(context);
            btnCancel.setMinHeight(90);
            btnCancel.setId(RIGHT_BUTTON_ID);
            btnCancel.setText("取消");
            btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            btnCancel.setGravity(Gravity.CENTER);
            btnCancel.setTextColor(Color.parseColor("#ffffff"));
            RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams((parentlp.width - this.getPaddingLeft() - this.getPaddingRight())/2 - 10 , LayoutParams.WRAP_CONTENT);
            lp6.addRule(RelativeLayout.BELOW, TV_ID2);
            lp6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp6.setMargins(0, 0, 2, 0);
        	addView(btnCancel, lp6);
        	btnCancel.setOnClickListener(cancelOnClickListener);
        }
    }
}
