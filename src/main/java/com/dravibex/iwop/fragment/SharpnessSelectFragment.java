/*
 * Shows a full-width dialog at the bottom of the screen with three radio buttons for sharpness. It
 * checks one button from a level set earlier with setSdLevel, and reports each later change to the
 * host Activity through OnSharpnessFragmentCallback. The Activity must implement that callback or
 * attaching fails. Button and level pair up as rb_sd_0 with 1, rb_sd_1 with 3 and rb_sd_2 with 2,
 * both when checking a button and when reporting.
 */
package com.dravibex.iwop.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;

public class SharpnessSelectFragment extends DialogFragment {
    private View mView;

    private OnSharpnessFragmentCallback mListener;

    /**
     * -1 means no level was set; any value other than 1 or 2, including -1 and 3, checks rb_sd_1.
     */
    private int                         mSdLevel = -1;

    private RadioGroup                  mRgSd;

    public SharpnessSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity is the only listener, so it must implement the callback; otherwise
        // attaching throws a RuntimeException.
        if (context instanceof OnSharpnessFragmentCallback) {
            mListener = (OnSharpnessFragmentCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(1, "onCreateView");
        mView = inflater.inflate(R.layout.layout_sharp,container);
        // A click on the root view that no child handles closes the dialog.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRgSd = mView.findViewById(R.id.rg_sd);
        // Worked mapping: mSdLevel 1 checks rb_sd_0, 2 checks rb_sd_2, and anything else falls to
        // the default rb_sd_1, which reports level 3.
        int checkId = R.id.rb_sd_1;
        switch (mSdLevel) {
            case 1:
                checkId = R.id.rb_sd_0;
                break;
            case 2:
                checkId = R.id.rb_sd_2;
                break;
            default:
                break;
        }
        // The button is checked before the listener is attached, so this first selection does not
        // call onSharpnessSelected.
        mRgSd.check(checkId);
        mRgSd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                group.getCheckedRadioButtonId();
                // Levels are reported out of button order: rb_sd_0 reports 1, rb_sd_1 reports 3
                // and rb_sd_2 reports 2. This matches the mapping above, so a level fed back
                // through setSdLevel checks the same button again.
                if(checkedId == R.id.rb_sd_0) {
                    Logger.i(1, "check0");
                    mListener.onSharpnessSelected(1);
                }else if(checkedId == R.id.rb_sd_1) {
                    mListener.onSharpnessSelected(3);
                    Logger.i(1, "check1");
                }else if(checkedId == R.id.rb_sd_2){
                    mListener.onSharpnessSelected(2);
                    Logger.i(1, "check2");
                }
            }
        });
        return mView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The transparent background, MATCH_PARENT width and bottom gravity make the dialog span
        // the screen width at the bottom edge.
        Window window = getDialog().getWindow();
        // 替换window布局，使dialog充满宽度
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A dimAmount of 0 stops the content behind the dialog from being darkened.
        windowParams.dimAmount = 0f;
        window.setAttributes(windowParams);
    }

    /**
     * The value is read only in onCreateView, so it must be set before the view is created to
     * affect which button starts checked.
     */
    public void setSdLevel(int value) {
        mSdLevel = value;
    }


    /**
     * Receives levels 1, 2 or 3, once for each change of the checked button.
     */
    public interface OnSharpnessFragmentCallback {
        void onSharpnessSelected(int level);
    }
}
