/*
 * Shows a cancelable, transparent-styled dialog with a single text message. The message is passed
 * in through newInstance as the "info" argument and set on the info view when the view is created.
 */
package com.pridelin.flashlight.ctrl;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pridelin.flashlight.R;

public class InfoDialogFragment extends DialogFragment {
	
	/**
	 * Keeping the text in the arguments rather than a field lets it survive the system recreating
	 * the fragment.
	 */
	public static InfoDialogFragment newInstance(String info) {
		InfoDialogFragment ret = new InfoDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("info", info);
		ret.setArguments(bundle);
		
		return ret;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.custom_dialog_transparent);
        setCancelable(true);
        
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_info, null);
        TextView textView = (TextView) view.findViewById(R.id.info);
       
        // The arguments exist only when the fragment was built through newInstance.
        textView.setText(getArguments().getString("info"));
        
        return view;
    }
}
