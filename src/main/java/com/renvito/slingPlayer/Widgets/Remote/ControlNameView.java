/*
 * Displays a control's name in a bubble-styled toast at a given screen point and keeps it visible
 * until hidden. showText sets the position and text and queues a runnable that shows the toast and
 * re-posts itself every 3 seconds. hideView removes that runnable and cancels the toast.
 */
package com.renvito.slingPlayer.Widgets.Remote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.licensing.R;

public class ControlNameView {
    private Toast _toast;
    private TextView _controlName;
    private int _height;
    private Handler _handler;

    public ControlNameView(Context context) {
        _toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        FrameLayout toastView = new FrameLayout(context);
        toastView.setBackgroundResource(R.drawable.dialog_bubble);
        _controlName = new TextView(context);
        _controlName.setPadding(0, 5, 0, 5);
        _controlName.setTypeface(Typeface.DEFAULT_BOLD);
        _controlName.setTextSize(15);
        _controlName.setTextColor(Color.BLACK);
        toastView.addView(_controlName);
        _toast.setView(toastView);
        _handler = new Handler();
        // The reported height is the bubble drawable's intrinsic height plus 10. SBControlCommand
        // uses it to place the toast clear of the touched control.
        _height = context.getResources().getDrawable(R.drawable.dialog_bubble).getIntrinsicHeight() + 10;
    }

    public void showText(String text, float xPosition, float yPosition) {
        if (null != text) {
            _toast.setGravity(Gravity.TOP | Gravity.LEFT, (int) xPosition, (int) yPosition);
            _controlName.setText(text);
            // Posting at the front of the queue shows the toast before other pending work. A null
            // text leaves any toast already on screen unchanged.
            _handler.postAtFrontOfQueue(_runnable);
        }
    }

    private Runnable _runnable = new Runnable() {

        @Override
        public void run() {
            _toast.show();
            _handler.postDelayed(_runnable, 3000);
        }
    };

    public void hideView() {
        _handler.removeCallbacks(_runnable);
        _toast.cancel();
    }

    public int getHeight() {
        return _height;
    }
}
