/*
 * Shows eight switch tiles for a P2P device and turns each one on or off by sending custom text
 * commands through P2PHandler. On view creation the fragment registers a broadcast receiver, calls
 * CCManager.clearAllModes and sends one read command. Every send records its message id and
 * command text with CCManager.addGets, so the receiver can resend that command when an
 * acknowledgement reports result 9998. A tap only queues the tile index in list; the tile's image,
 * label and isopens flag change when a RET_CUSTOMCMD broadcast arrives, where result 1 toggles
 * every queued tile and result 2 applies the state list from a read reply.
 */
package com.landalia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.data.Contact;
import com.landalia.global.CCManager;
import com.landalia.global.CustomMode;
import com.landalia.utils.T;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class MonitorThreeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Activity context. It is set in onCreateView before regFilter because registering,
	 * unregistering, toasts and the destroy broadcast all go through it.
	 */
	private Context mContext;
	/**
	 * Supplies the device id and password for every command. It is read from the "contact"
	 * argument, so the fragment must be created with that Serializable in its arguments.
	 */
	private Contact contact;

	/**
	 * Clickable tile containers. onClick tells them apart by view id, and their order matches
	 * indices 0 to 7 in imgs, textViews, isopens, setOpens and setClose.
	 */
	private View living_room_lights, the_balcony_lights, the_bedroom_light,
			corridor_lights, reception_mode, eating_patterns, theater_mode,
			sleep_mode;
	/**
	 * Looked up by the same ids as imgs[0..7]; onClick and the receiver work only through imgs.
	 */
	private ImageView img_living_room_lights, img_the_balcony_lights,
			img_the_bedroom_light, img_corridor_lights, img_reception_mode,
			img_eating_patterns, img_theater_mode, img_sleep_mode;

	private boolean isRegFilter = false;
	
	/**
	 * Prefix of every command. ReadSwitch and getSetCmd pad it with underscores to 16 characters.
	 */
	private final String COMPANY = "ALERTOR";

	private int currentMode;

	/**
	 * Indexed by tile. The receiver switches each image between the state_checked state (on) and
	 * no state (off).
	 */
	private ImageView[] imgs = new ImageView[8];

	/**
	 * Each label's tag keeps its layout text, so the on/off line can be appended without stacking.
	 */
	private TextView[] textViews = new TextView[8];

	/**
	 * True means the next tap on that tile sends its setOpens code. It flips in the result-1
	 * branch of the receiver and follows the read reply; until then a tile sends "open".
	 */
	private boolean[] isopens = { true, true, true, true, true, true, true,
			true };

	/**
	 * Per-tile codes sent when isopens[i] is true.
	 */
	String[] setOpens = { "1103", "1113", "1123", "1133", "1143", "1153",
			"1163", "1173" };

	/**
	 * Sent when isopens[i] is false, which is the case after a tile has been confirmed on.
	 */
	String[] setClose = { "1100", "1110", "1120", "1130", "1140", "1150",
			"1160", "1170" };
	
	/**
	 * Follows the 16-character prefix in both the read and the set commands.
	 */
	String commandType = "0";
	
	/**
	 * Only ReadSwitch appends this field; getSetCmd's parameter of the same name hides it.
	 */
	String option = "0";
	
	/**
	 * Last two characters of the read command, which brings it to 20 characters.
	 */
	String readlight = "01";
	
	String commandRead, command;
	
	/**
	 * Tile indices sent but not yet confirmed. One result-1 reply toggles and clears all of them.
	 * An index queued twice is toggled once.
	 */
	ArrayList<Integer> list = new ArrayList<Integer>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		contact = (Contact) getArguments().getSerializable("contact");
		View contextView = inflater.inflate(R.layout.fragment_monitorthree,
				container, false);
		initComponent(contextView);
		// The receiver is registered before ReadSwitch sends, so it is in place to take the read
		// reply.
		regFilter();
		CCManager.getInstance().clearAllModes();
		ReadSwitch();
		return contextView;

	}

	/**
	 * 初始化组件
	 * 
	 * @param view
	 */
	public void initComponent(View view) {
		living_room_lights = view
				.findViewById(R.id.living_room_lights);
		the_balcony_lights = view
				.findViewById(R.id.the_balcony_lights);
		the_bedroom_light = view.findViewById(R.id.the_bedroom_light);
		corridor_lights = view.findViewById(R.id.corridor_lights);
		reception_mode = view.findViewById(R.id.reception_mode);
		eating_patterns = view.findViewById(R.id.eating_patterns);
		theater_mode = view.findViewById(R.id.theater_mode);
		sleep_mode = view.findViewById(R.id.sleep_mode);

		img_living_room_lights = view
				.findViewById(R.id.img_living_room_lights);
		img_the_balcony_lights = view
				.findViewById(R.id.img_the_balcony_lights);
		img_the_bedroom_light = view
				.findViewById(R.id.img_the_bedroom_light);
		img_corridor_lights = view
				.findViewById(R.id.img_corridor_lights);
		img_reception_mode = view
				.findViewById(R.id.img_reception_mode);
		img_eating_patterns = view
				.findViewById(R.id.img_eating_patterns);
		img_theater_mode = view
				.findViewById(R.id.img_theater_mode);
		img_sleep_mode = view
				.findViewById(R.id.img_sleep_mode);

		imgs[0] = view
				.findViewById(R.id.img_living_room_lights);
		imgs[1] = view
				.findViewById(R.id.img_the_balcony_lights);
		imgs[2] = view
				.findViewById(R.id.img_the_bedroom_light);
		imgs[3] = view
				.findViewById(R.id.img_corridor_lights);
		imgs[4] = view
				.findViewById(R.id.img_reception_mode);
		imgs[5] = view
				.findViewById(R.id.img_eating_patterns);
		imgs[6] = view
				.findViewById(R.id.img_theater_mode);
		imgs[7] = view
				.findViewById(R.id.img_sleep_mode);
		
		textViews[0] = view
				.findViewById(R.id.text1);
		textViews[1] = view
				.findViewById(R.id.text2);
		textViews[2] = view
				.findViewById(R.id.text3);
		textViews[3] = view
				.findViewById(R.id.text4);
		textViews[4] = view
				.findViewById(R.id.text5);
		textViews[5] = view
				.findViewById(R.id.text6);
		textViews[6] = view
				.findViewById(R.id.text7);
		textViews[7] = view
				.findViewById(R.id.text8);
		for (TextView textView : textViews) {
			// The receiver builds each label from this tag, so repeated updates replace the state
			// line instead of adding more.
			textView.setTag(textView.getText().toString());
		}
		living_room_lights.setOnClickListener(this);
		the_balcony_lights.setOnClickListener(this);
		the_bedroom_light.setOnClickListener(this);
		corridor_lights.setOnClickListener(this);
		reception_mode.setOnClickListener(this);
		eating_patterns.setOnClickListener(this);
		theater_mode.setOnClickListener(this);
		sleep_mode.setOnClickListener(this);

	}
	
	/**
	 * Sends a 20-character read command: "ALERTOR" plus 9 underscores, then commandType "0",
	 * option "0" and readlight "01". The state list comes back in a RET_CUSTOMCMD broadcast with
	 * result 2. Integer.parseInt throws NumberFormatException for a non-numeric message id, and in
	 * that case nothing is recorded.
	 */
	public void ReadSwitch () {
		StringBuffer sb = new StringBuffer();
		// COMPANY has 7 characters, so the loop adds 9 underscores.
		if (COMPANY.length() < 16) {
			sb.append(COMPANY);
			for (int j = 0; j < 16 - COMPANY.length(); j++) {
				sb.append("_");
			}
		}
		sb.append(commandType);
		sb.append(option);
		sb.append(readlight);          //选择读取所写字母就可以读取相应的状态
		String messageId = P2PHandler.getInstance().sendCustomCmd(
				contact.contactId, contact.contactPassword, sb.toString());
		CustomMode custom = new CustomMode();
		custom.setMesgId(Integer.parseInt(messageId));
		custom.setCmd(sb.toString());
		// Stored under its message id so that a 9998 acknowledgement can look up this command and
		// send it again.
		CCManager.getInstance().addGets(custom);
	}

	public void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nvas.ACK_RET_CUSTOMCMD");
		filter.addAction("com.nvas.RET_CUSTOMCMD");
		filter.addAction("com.nvas.ACK_RET_GET_NPC_SETTINGS");
		mContext.registerReceiver(br, filter);
	}

	BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.nvas.ACK_RET_GET_NPC_SETTINGS")) {
				// On the settings acknowledgement, result 9998 requests the NPC settings again.
				if (intent.getIntExtra("result", -1) == 9998) {
					P2PHandler.getInstance().getNpcSettings(contact.contactId,
							contact.contactPassword);
				}
			} else if (intent.getAction().equals("com.nvas.ACK_RET_CUSTOMCMD")) {
				int result = intent.getIntExtra("result", -1);
				// Result 9998 resends the stored command under a new message id. An id with no
				// stored record is ignored.
				if (result == 9998) {
					int messageId = intent.getIntExtra("msgId", -1);
					CustomMode mode = CCManager.getInstance()
							.findModeByMesgId(messageId);
					if (mode != null) {
						String cmd = mode.getCmd();
						String mesgId = P2PHandler.getInstance()
								.sendCustomCmd(contact.contactId,
										contact.contactPassword, cmd);
						// The record is removed under the old id and added back under the new one,
						// so the next 9998 for the new id can find it.
						CCManager.getInstance().deleteModeByMesgId(messageId);
						int msgId = Integer.parseInt(mesgId);
						mode.setMesgId(msgId);
						CCManager.getInstance().addGets(mode);
					}
				} else if (result == 9999) {
					// Result 9999 shows the password error; this branch handles no other results.
					T.showShort(mContext, R.string.password_error);
				}
			} else if(intent.getAction().equals("com.nvas.RET_CUSTOMCMD")){      //自定义指令返回
				int result = intent.getIntExtra("result", -1);
				// Result 1 confirms the queued taps. Example: with list [2, 5, 2], isopens[2] true
				// and isopens[5] false, tile 2 turns on, tile 5 turns off, and list is then
				// emptied.
				if (result == 1) {
					for (int index : new LinkedHashSet<Integer>(list)) {
						if(isopens[index]){
							isopens[index] = !isopens[index];
							imgs[index].setImageState(new int[]{android.R.attr.state_checked},true);
							textViews[index].setTextColor(0xff009e9d);
							textViews[index].setText(textViews[index].getTag()+"\n"+getString(R.string.on));
						}else{
							isopens[index] = !isopens[index];
							imgs[index].setImageState(new int[]{0},true);
							textViews[index].setTextColor(Color.WHITE);
							textViews[index].setText(textViews[index].getTag()+"\n"+getString(R.string.off));
						}
					}
					// Emptied so that the next result 1 flips only taps made after this point.
					list.clear();
				}else if(result ==2){
					// switch states after position 20, separated by "_": 0 off, 3 on
					String scmd = intent.getStringExtra("datas");
					// Replies with no datas, or shorter than the 20-character header, are dropped.
					if (scmd == null || scmd.length() < 20) {
						return;
					}
					final String data = scmd.substring(20);
					Log.e("data", "data:"+data);
					// The reply is applied only when index 19, the last header character, is '1'.
					if(scmd.charAt(19)=='1' ){
						String[] Switchs = data.split("_");
						Log.e("length", "length"+Switchs.length);
						// Stops at the smaller of the field count and eight tiles. Example: data
						// "3_0" turns tile 0 on, turns tile 1 off and leaves tiles 2 to 7 as they
						// were.
						for (int i = 0; i < Switchs.length && i < imgs.length && i < textViews.length; i++) {
							int state;
							try {
								state = Integer.parseInt(Switchs[i]);
							} catch (NumberFormatException e) {
								// A non-numeric field leaves that tile unchanged.
								continue;
							}
							// States other than 0 and 3 change nothing. isopens is set so that the
							// next tap sends the opposite code.
							if(state == 0){
								isopens[i] = true;
								imgs[i].setImageState(new int[]{0},true);
								textViews[i].setTextColor(Color.WHITE);
								textViews[i].setText(textViews[i].getTag()+"\n"+getString(R.string.off));
							}else if(state == 3){
								isopens[i] = false;
								imgs[i].setImageState(new int[]{android.R.attr.state_checked},true);
								textViews[i].setTextColor(0xff009e9d);
								textViews[i].setText(textViews[i].getTag()+"\n"+getString(R.string.on));
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * Builds a set command from the padded prefix, commandType and the given code. Example: "1103"
	 * gives "ALERTOR" plus 9 underscores, then "0" and "1103", 21 characters in all. The option
	 * field's "0" is not included here.
	 */
	public String getSetCmd (String option) {
		StringBuffer sb = new StringBuffer();
		if (COMPANY.length() < 16) {
			sb.append(COMPANY);
			for (int j = 0; j < 16 - COMPANY.length(); j++) {
				sb.append("_");
			}
		}
		sb.append(commandType);
		sb.append(option);
		
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		// Each case sends the open or close code chosen by isopens[i], stores the message id and
		// command in CCManager, and queues i for the result-1 handler.
		final CustomMode custom = new CustomMode();
		CCManager manager = CCManager.getInstance();
		String scmd;
		int msgId;
		switch (v.getId()) {
		case R.id.living_room_lights:
			
			// This ternary has the same effect as the if/else in the other cases.
			scmd = getSetCmd(isopens[0]?setOpens[0]:setClose[0]);
			String mesgId = P2PHandler.getInstance().sendCustomCmd(
					contact.contactId, contact.contactPassword, scmd);
			msgId = Integer.parseInt(mesgId);
			custom.setMesgId(msgId);
			custom.setCmd(scmd);
			manager.addGets(custom);
			// isopens changes only when a reply arrives. Tapping again before one comes sends the
			// same code again and queues the index twice.
			list.add(0);
			break;
		case R.id.the_balcony_lights:
			if(isopens[1]){
				scmd = getSetCmd(setOpens[1]);
				mesgId = P2PHandler.getInstance().sendCustomCmd(
						contact.contactId, contact.contactPassword, scmd);
				msgId = Integer.parseInt(mesgId);
				custom.setMesgId(msgId);
				custom.setCmd(scmd);
				manager.addGets(custom);
			}else{
				scmd = getSetCmd(setClose[1]);
				mesgId = P2PHandler.getInstance().sendCustomCmd(
						contact.contactId, contact.contactPassword, scmd);
				msgId = Integer.parseInt(mesgId);
				custom.setMesgId(msgId);
				custom.setCmd(scmd);
				manager.addGets(custom);
			}
			list.add(1);
			break;

		case R.id.the_bedroom_light:
			if(isopens[2]){
				scmd = getSetCmd(setOpens[2]);
				mesgId = P2PHandler.getInstance().sendCustomCmd(
						contact.contactId, contact.contactPassword, scmd);
				msgId = Integer.parseInt(mesgId);
				custom.setMesgId(msgId);
				custom.setCmd(scmd);
				manager.addGets(custom);
			}else{
				scmd = getSetCmd(setClose[2]);
				mesgId = P2PHandler.getInstance().sendCustomCmd(
						contact.contactId, contact.contactPassword, scmd);
				msgId = Integer.parseInt(mesgId);
				custom.setMesgId(msgId);
				custom.setCmd(scmd);
				manager.addGets(custom);
			}
			list.add(2);
			break;

		case R.id.corridor_lights:
			if(isopens[3]){
				scmd = getSetCmd(setOpens[3]);
				mesgId = P2PHandler.getInstance().sendCustomCmd(
						contact.contactId, contact.contactPassword, scmd);
				msgId = Integer.parseInt(mesgId);
				custom.setMesgId(msgId);
				custom.setCmd(scmd);
				manager.addGets(custom);
			}else{
				scmd = getSetCmd(setClose[3]);
				mesgId = P2PHandler.getInstance().sendCustomCmd(
						contact.contactId, contact.contactPassword, scmd);
				msgId = Integer.parseInt(mesgId);
				custom.setMesgId(msgId);
				custom.setCmd(scmd);
				manager.addGets(custom);
			}
			list.add(3);
			break;
		case R.id.reception_mode:
			if(isopens[4]){
				scmd = getSetCmd(setOpens[4]);
				mesgId = P2PHandler.getInstance().sendCustomCmd(
						contact.contactId, contact.contactPassword, scmd);
				msgId = Integer.parseInt(mesgId);
				custom.setMesgId(msgId);
				custom.setCmd(scmd);
				manager.addGets(custom);
			}else{
				scmd = getSetCmd(setClose[4]);
				mesgId = P2PHandler.getInstance().sendCustomCmd(
						contact.contactId, contact.contactPassword, scmd);
				msgId = Integer.parseInt(mesgId);
				custom.setMesgId(msgId);
				custom.setCmd(scmd);
				manager.addGets(custom);
			}
			list.add(4);
			break;
			
		case R.id.eating_patterns:
			if(isopens[5]){
				scmd = getSetCmd(setOpens[5]);
				mesgId = P2PHandler.getInstance().sendCustomCmd(
						contact.contactId, contact.contactPassword, scmd);
				msgId = Integer.parseInt(mesgId);
				custom.setMesgId(msgId);
				custom.setCmd(scmd);
				manager.addGets(custom);
			}else{
				scmd = getSetCmd(setClose[5]);
				mesgId = P2PHandler.getInstance().sendCustomCmd(
						contact.contactId, contact.contactPassword, scmd);
				msgId = Integer.parseInt(mesgId);
				custom.setMesgId(msgId);
				custom.setCmd(scmd);
				manager.addGets(custom);
			}
			list.add(5);
			break;
			
		case R.id.theater_mode:
			if(isopens[6]){
				scmd = getSetCmd(setOpens[6]);
				mesgId = P2PHandler.getInstance().sendCustomCmd(
						contact.contactId, contact.contactPassword, scmd);
				msgId = Integer.parseInt(mesgId);
				custom.setMesgId(msgId);
				custom.setCmd(scmd);
				manager.addGets(custom);
			}else{
				scmd = getSetCmd(setClose[6]);
				mesgId = P2PHandler.getInstance().sendCustomCmd(
						contact.contactId, contact.contactPassword, scmd);
				msgId = Integer.parseInt(mesgId);
				custom.setMesgId(msgId);
				custom.setCmd(scmd);
				manager.addGets(custom);
			}
			list.add(6);
			break;
			
		case R.id.sleep_mode:
			if(isopens[7]){
				scmd = getSetCmd(setOpens[7]);
				mesgId = P2PHandler.getInstance().sendCustomCmd(
						contact.contactId, contact.contactPassword, scmd);
				msgId = Integer.parseInt(mesgId);
				custom.setMesgId(msgId);
				custom.setCmd(scmd);
				manager.addGets(custom);
			}else{
				scmd = getSetCmd(setClose[7]);
				mesgId = P2PHandler.getInstance().sendCustomCmd(
						contact.contactId, contact.contactPassword, scmd);
				msgId = Integer.parseInt(mesgId);
				custom.setMesgId(msgId);
				custom.setCmd(scmd);
				manager.addGets(custom);
			}
			list.add(7);
			break;

		// Views other than the eight tiles send nothing.
		default:
			break;
		}
	}

	/**
	 * 点击后，隐藏图片换成显示菊花
	 * 
	 * @param pro
	 * @param img
	 */
	public void updateProImg(ProgressBar pro, ImageView img) {
		// Shows the progress bar in place of the image; updateImg reverses this.
		pro.setVisibility(View.VISIBLE);
		img.setVisibility(View.GONE);
	}

	/**
	 * 发送命令成功接收成功后，隐藏转动成功，显示图片
	 * 
	 * @param pro
	 * @param img
	 */
	public void updateImg(ProgressBar pro, ImageView img) {
		pro.setVisibility(View.GONE);
		img.setVisibility(View.VISIBLE);
	}

	/**
	 * 自定义指令加在16位公司名称
	 * 
	 * @param cmd
	 * @return
	 */
	public String SupplementCompany(String cmd) {

		// Appends underscores until the string has 16 characters; a string of 16 or more is
		// returned unchanged. Example: "ALERTOR" gains 9 underscores.
		while (cmd.length() < 16) {
			cmd += "_";
		}
		return cmd;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView.
		mContext.unregisterReceiver(br);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Broadcasts com.nvas.CONTROL_BACK on destroy. By this point onDestroyView has already
		// unregistered the receiver.
		Intent intent = new Intent();
		intent.setAction("com.nvas.CONTROL_BACK");
		mContext.sendBroadcast(intent);
	}
}
