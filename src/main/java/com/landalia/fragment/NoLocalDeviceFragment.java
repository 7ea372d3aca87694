/*
 * Inflates the empty-device layout, whose add image opens AddContactActivity.
 */
package com.landalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cu2new.R;
import com.landalia.activity.AddContactActivity;

/**
 * 首页的设备列表为空的页面
 *
 */
public class NoLocalDeviceFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Activity context, set in onCreateView and used to build the intent in onClick.
	 */
	private Context mContext;
	
	private ImageView noDeviceAdd;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.fragment_nodevice, container, false);
		mContext = getActivity();
		initUI(contextView);
		return contextView;
	}
	
	private void initUI(View contextView){
		noDeviceAdd = contextView.findViewById(R.id.iv_nodevice_add);
		noDeviceAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the add image has this listener, so any other id falls through to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.iv_nodevice_add:
			startActivity(new Intent(mContext,AddContactActivity.class));
			break;
		default:
			break;
		}
	}

}
