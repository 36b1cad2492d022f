package com.evletix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {

	@Test
	public void eachStyleShowsTipAndCallsItsListeners() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final StringBuilder clicks = new StringBuilder();
		// Clicks are appended in order, so the final string checks both which listener ran and the
		// sequence.
		View.OnClickListener pay = v -> clicks.append("pay;");
		View.OnClickListener cancel = v -> clicks.append("cancel;");

		AlertDialog dlg = new AlertDialog.Builder(activity).create();
		PayDialog mm = new PayDialog(activity, dlg, "买十个", pay, cancel, PayDialog.DIALOG_STYLE_MM);
		dlg.setView(mm);
		dlg.show();
		assertEquals("买十个", ((TextView) mm.findViewById(PayDialog.CONTENT_TEXT_ID)).getText().toString());
		// In the MM style, the left button pays and the right one cancels.
		mm.findViewById(PayDialog.LEFT_BUTTON_ID).performClick();
		mm.findViewById(PayDialog.RIGHT_BUTTON_ID).performClick();
		assertEquals("取消", ((Button) mm.findViewById(PayDialog.RIGHT_BUTTON_ID)).getText().toString());

		AlertDialog dlg2 = new AlertDialog.Builder(activity).create();
		PayDialog def = new PayDialog(activity, dlg2, "买一个", pay, cancel, PayDialog.DIALOG_STYLE_DEFAULT);
		// The default style is checked by measuring the view, without showing a dialog.
		TextView tip = (TextView) def.findViewById(PayDialog.CONTENT_TEXT_ID);
		assertEquals("买一个", tip.getText().toString());
		// the tip is as tall as its padded line, not cut short
		def.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertTrue(tip.getMeasuredHeight() >= tip.getPaddingTop() + tip.getLineHeight() + tip.getPaddingBottom());
		// the close button comes first, the confirm button last
		def.getChildAt(0).performClick();
		Button confirm = (Button) def.getChildAt(def.getChildCount() - 1);
		assertEquals("确认", confirm.getText().toString());
		confirm.performClick();
		// pay and cancel come from the MM buttons, then cancel from close and pay from confirm.
		assertEquals("pay;cancel;cancel;pay;", clicks.toString());
	}
}
