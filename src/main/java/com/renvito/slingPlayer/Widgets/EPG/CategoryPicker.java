/*
 * Shows a title-less popup with a radio group of three EPG categories. Checking one reports a
 * display label and the matching SBEPGQuery filter type to the registered listener, then hides the
 * popup. setXY pins the window at an absolute offset from the screen's top-left corner.
 */
package com.renvito.slingPlayer.Widgets.EPG;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBEPGQuery;

public class CategoryPicker extends Dialog {
    private OnCategorySelectedListener _listener;

    public CategoryPicker(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.category_layout);

        RadioGroup radio_group = (RadioGroup) findViewById(R.id.radio_group);

        // A listener must be set through setCategorySelectedListener before the user picks a
        // category, because it is called with no null check.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The callback runs only when the checked button changes, so picking the category
                // that is already checked reports nothing. Any ID other than the three known
                // buttons is ignored.
                switch (checkedId) {
                case R.id.category_now:
                    _listener.onCategorySelected("Now", SBEPGQuery.EFilterType.SE_PROG_NOW);
                    // hide() leaves the dialog created, so a later show() on the same instance
                    // displays it again with its current selection.
                    hide();
                    break;
                case R.id.category_scheduled_later:
                    _listener.onCategorySelected("Scheduled Later", SBEPGQuery.EFilterType.SE_PROG_SCHEDULED_LATER);
                    hide();
                    break;
                case R.id.category_all:
                    _listener.onCategorySelected("All", SBEPGQuery.EFilterType.SE_PROG_ALL);
                    hide();
                    break;
                default:
                    break;
                }
            }
        });
    }

    public void setXY(int x, int y) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = x;
        params.y = y;
        // With TOP|LEFT gravity the x and y fields are offsets from the top-left corner, so
        // setXY(20, 100) places the window 20 pixels right and 100 pixels down.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        getWindow().setAttributes(params);
    }

    public void setCategorySelectedListener(OnCategorySelectedListener listener) {
        _listener = listener;
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(String category, SBEPGQuery.EFilterType filterType);
    }
}
