/*
 * Shows a control panel of eight remote switches for one device contact and keeps their look in
 * step with the device. Arming and recording use their own P2PHandler calls and are then re-read
 * with getNpcSettings. The other six switches send custom text commands built by getSetCmd, and
 * each is recorded in CCManager under the message id it was sent with. A broadcast receiver,
 * registered in onCreateView and removed in onDestroyView, handles the replies: it resends
 * commands on result 9998, flips the queued switches on result 1 and applies a state read on
 * result 2. Clicks and replies share the isOpens flags, the pending index list and CurtainState,
 * so the code a click sends depends on what earlier clicks and replies left there.
 */
package com.landalia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

/**
 * Acts as its own click listener, so one onClick picks the action for all eight rows by view id.
 */
public class MonitorRightFragment extends Fragment implements View.OnClickListener {
    /**
     * Clickable rows for the eight switches; initComponent sets this fragment as the click
     * listener on each of them.
     */
    private View remote_deployment;
    private View remote_video;
    private View remote_lock;
    private View remote_control_tv;
    private View remote_control_air_conditioning;
    private View remote_control_curtain;
    private View remote_control_home_appliances;
    private View wireless_alarm;


    /**
     * Icons that show each switch's state through a checked image state or, for the curtain, a
     * swapped image resource; the arming and recording icons are driven only by their own receiver
     * branches.
     */
    private ImageView img_remote_deployment;
    private ImageView img_remote_video;
    private ImageView img_remote_lock;
    private ImageView img_remote_control_tv;
    private ImageView img_remote_control_air_conditioning;
    private ImageView img_remote_control_curtain;
    private ImageView img_remote_control_home_appliances;
    private ImageView img_wireless_alarm;


    private Context mContext;
    private Contact contact;
    private boolean isRegFilter = false;

    /**
     * Written at the head of every custom command built here and padded with underscores to 16
     * characters; "ALERTOR" has 7 characters, so 9 underscores follow it.
     */
    private final String COMPANY = "ALERTOR";

    /**
     * These hold the value the next click sends, not the shown state: a reply of state 1 sets them
     * false so the next click sends 0, and state 0 sets them true so it sends 1. Both start false,
     * so a click before any reply sends 0.
     */
    boolean isOpenDeployment = false;
    boolean isOpenRecord = false;

    /**
     * The initializer copies the img_ fields while they are still null, so every slot stays null
     * until initComponent looks the views up itself. Slot i pairs with setOpen[i], setclose[i],
     * isOpens[i] and textViews[i + 2].
     */
    private ImageView[] imgs = {img_remote_lock, img_remote_control_tv, img_remote_control_air_conditioning, img_remote_control_home_appliances, img_wireless_alarm, img_remote_control_curtain};
    /**
     * Slots 0 and 1 label arming and recording; slots 2 to 7 label imgs slots 0 to 5, so the
     * curtain at imgs slot 5 uses textViews[7].
     */
    private TextView[] textViews = new TextView[8];
    /**
     * setOpen[i] and setclose[i] are the option codes getSetCmd appends for imgs slot i. The
     * curtain at slot 5 also has a third code, which onClick chooses.
     */
    private String[] setOpen = {"1023", "1033", "1043", "1063", "1073", "1053"};
    private String[] setclose = {"1020", "1030", "1040", "1060", "1070", "1050"};
    /**
     * True means the next click on that switch sends its setOpen code. The flag flips after a
     * result 1 confirms the change, and follows the states of a read reply.
     */
    boolean[] isOpens = {true,true,true,true,true,true};

    /**
     * Switch indexes clicked since the last result 1, in click order, with the curtain queued as
     * 5. Failed, retried and read replies leave it unchanged, so queued indexes carry over to the
     * next result 1.
     */
    ArrayList<Integer> list = new ArrayList<>();

    private int currentMsg;
    boolean CurtainIsOpen = true;
    private int CurtainState = 1;//1.original，0.start，2.stop，3.Pause

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry a Contact under "contact". Without it, contact is null and the
        // first use of contact.contactId throws.
        mContext = getActivity();
        contact = (Contact) getArguments().getSerializable("contact");
        View view = inflater.inflate(R.layout.fragment_monitor_right, container, false);
        initComponent(view);
        // The receiver is registered before any request goes out, so replies to the read and
        // settings requests below cannot arrive unheard.
        regFilter();
        // Empties the pending-command records before ReadSwitch adds its read request. A 9998
        // retry looks up commands in these records.
        CCManager.getInstance().clearAllModes();
        ReadSwitch();
        P2PHandler.getInstance().getNpcSettings(contact.contactId, contact.contactPassword);
        return view;
    }

    /**
     * Must run before regFilter and before any click, because the receiver and onClick write to
     * the views and arrays filled here.
     */
    public void initComponent(View view) {
        remote_deployment = view.findViewById(R.id.remote_deployment);
        remote_video = view.findViewById(R.id.remote_video);
        remote_lock = view.findViewById(R.id.remote_lock);
        remote_control_tv = view.findViewById(R.id.remote_control_tv);
        remote_control_air_conditioning = view.findViewById(R.id.remote_control_air_conditioning);
        remote_control_curtain = view.findViewById(R.id.remote_control_curtain);
        remote_control_home_appliances = view.findViewById(R.id.remote_control_home_appliances);
        wireless_alarm = view.findViewById(R.id.wireless_alarm);


        img_remote_deployment = view.findViewById(R.id.img_remote_deployment);
        img_remote_video = view.findViewById(R.id.img_remote_video);
        img_remote_lock = view.findViewById(R.id.img_remote_lock);
        img_remote_control_tv = view.findViewById(R.id.img_remote_control_tv);
        img_remote_control_air_conditioning = view.findViewById(R.id.img_remote_control_air_conditioning);
        img_remote_control_curtain = view.findViewById(R.id.img_remote_control_curtain);
        img_remote_control_home_appliances = view.findViewById(R.id.img_remote_control_home_appliances);
        img_wireless_alarm = view.findViewById(R.id.img_wireless_alarm);

        // The six icons are looked up again here because the imgs initializer captured only null
        // fields.
        imgs[0] = view.findViewById(R.id.img_remote_lock);
        imgs[1] = view.findViewById(R.id.img_remote_control_tv);
        imgs[2] = view.findViewById(R.id.img_remote_control_air_conditioning);
        imgs[3] = view.findViewById(R.id.img_remote_control_home_appliances);
        imgs[4] = view.findViewById(R.id.img_wireless_alarm);
        imgs[5] = view.findViewById(R.id.img_remote_control_curtain);

        textViews[0] = view.findViewById(R.id.text1);
        textViews[1] = view.findViewById(R.id.text2);
        textViews[2] = view.findViewById(R.id.text3);
        textViews[3] = view.findViewById(R.id.text4);
        textViews[4] = view.findViewById(R.id.text5);
        textViews[5] = view.findViewById(R.id.text6);
        textViews[6] = view.findViewById(R.id.text7);
        textViews[7] = view.findViewById(R.id.text8);
        // Stores each label's layout text in its tag. The receiver rebuilds the text as the tag, a
        // newline and on, off or stop, so repeated replies replace the status line instead of
        // stacking it.
        for (TextView t : textViews) {
            t.setTag(t.getText().toString());
        }

        remote_deployment.setOnClickListener(this);
        remote_video.setOnClickListener(this);
        remote_lock.setOnClickListener(this);
        remote_control_tv.setOnClickListener(this);
        remote_control_air_conditioning.setOnClickListener(this);
        remote_control_curtain.setOnClickListener(this);
        remote_control_home_appliances.setOnClickListener(this);
        wireless_alarm.setOnClickListener(this);
    }

    /**
     * Sends one read request for the switches and records it in CCManager, so a 9998
     * acknowledgement can resend the same text. The command is the padded name followed by "0000":
     * "ALERTOR", 9 underscores and "0000", 20 characters in all. The receiver parses a state list
     * only in its result 2 branch.
     */
    public void ReadSwitch() {
        StringBuffer buffer = new StringBuffer();
        // The name is written only when it is shorter than 16 characters. With "ALERTOR" this
        // branch runs and adds 9 underscores.
        if (COMPANY.length() < 16) {
            buffer.append(COMPANY);
            for (int i = 0; i < 16 - COMPANY.length(); i++) {
                buffer.append("_");
            }
        }
        buffer.append(0);
        buffer.append(0);
        buffer.append("00");
        // The message id comes back as a string; parseInt throws NumberFormatException if it is
        // not a decimal integer.
        String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, buffer.toString());
        CustomMode m = new CustomMode();
        m.setMesgId(Integer.parseInt(id));
        m.setCmd(buffer.toString());
        CCManager.getInstance().addGets(m);
    }

    /**
     * Builds a set command from the padded name, "00" and the option. For example,
     * getSetCmd("1023") gives "ALERTOR", 9 underscores and "001023", 22 characters.
     */
    public String getSetCmd(String option) {
        StringBuffer buffer = new StringBuffer();
        if (COMPANY.length() < 16) {
            buffer.append(COMPANY);
            for (int i = 0; i < 16 - COMPANY.length(); i++) {
                buffer.append("_");
            }
        }
        buffer.append(0);
        buffer.append(0);
        buffer.append(option);
        return buffer.toString();
    }

    /**
     * Listens for arming and recording states, for acknowledgements and results of custom
     * commands, and for acknowledgements of the NPC settings request. onDestroyView unregisters
     * from the same mContext, so both calls must use that one Context.
     */
    public void regFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.nvas.RET_GET_REMOTE_DEFENCE");
        filter.addAction("com.nvas.RET_GET_REMOTE_RECORD");
        filter.addAction("com.nvas.ACK_RET_CUSTOMCMD");
        filter.addAction("com.nvas.RET_CUSTOMCMD");
        filter.addAction("com.nvas.ACK_RET_GET_NPC_SETTINGS");
        mContext.registerReceiver(br, filter);
        isRegFilter = true;
    }

    @Override
    public void onClick(View v) {
        // A new CustomMode on each click, so each sent command gets its own record under its own
        // message id.
        final CustomMode custom = new CustomMode();
        final CCManager manager = CCManager.getInstance();
        switch (v.getId()) {
            case R.id.remote_deployment:
                // Sends the value stored by the last arming reply, then requests the NPC settings
                // again. The icon and the flag change only in the receiver's
                // RET_GET_REMOTE_DEFENCE branch, never here.
                if (isOpenDeployment) {
                    P2PHandler.getInstance().setRemoteDefence(contact.contactId, contact.contactPassword, 1);
                } else {
                    P2PHandler.getInstance().setRemoteDefence(contact.contactId, contact.contactPassword, 0);
                }
                P2PHandler.getInstance().getNpcSettings(contact.contactId, contact.contactPassword);
                break;
            case R.id.remote_video:
                // Same pattern as arming: the stored flag picks 1 or 0, and the display waits for
                // the receiver's RET_GET_REMOTE_RECORD branch.
                if (isOpenRecord) {
                    P2PHandler.getInstance().setRemoteRecord(contact.contactId, contact.contactPassword, 1);
                } else {
                    P2PHandler.getInstance().setRemoteRecord(contact.contactId, contact.contactPassword, 0);
                }
                P2PHandler.getInstance().getNpcSettings(contact.contactId, contact.contactPassword);
                break;
            // This is the pattern for the five plain switches. isOpens picks setOpen or setclose
            // for the index, the command is recorded under its message id, and the index is
            // queued. For example, with isOpens[0] true a click sends option "1023" and queues 0.
            // The icon does not change until a result 1.
            case R.id.remote_lock:
                if (isOpens[0]) {
                    String cmd = getSetCmd(setOpen[0]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    custom.setMesgId(msgid);
                    custom.setCmd(cmd);
                    manager.addGets(custom);
                } else {
                    String cmd = getSetCmd(setclose[0]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    custom.setMesgId(msgid);
                    custom.setCmd(cmd);
                    manager.addGets(custom);
                }
                // Queues index 0 so the result 1 handler can flip isOpens[0] and redraw imgs[0]
                // and textViews[2].
                list.add(0);
                break;
            // Wireless alarm is slot 4, so a confirmed change redraws imgs[4] and textViews[6].
            case R.id.wireless_alarm:
                if (isOpens[4]) {
                    String cmd = getSetCmd(setOpen[4]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    custom.setMesgId(msgid);
                    custom.setCmd(cmd);
                    manager.addGets(custom);
                } else {
                    String cmd = getSetCmd(setclose[4]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    custom.setMesgId(msgid);
                    custom.setCmd(cmd);
                    manager.addGets(custom);
                }
                list.add(4);
                break;
            // Air conditioning is slot 2, drawn on textViews[4].
            case R.id.remote_control_air_conditioning:
                if (isOpens[2]) {
                    String cmd = getSetCmd(setOpen[2]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    custom.setMesgId(msgid);
                    custom.setCmd(cmd);
                    manager.addGets(custom);
                } else {
                    String cmd = getSetCmd(setclose[2]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    custom.setMesgId(msgid);
                    custom.setCmd(cmd);
                    manager.addGets(custom);
                }
                list.add(2);
                break;
            // Home appliances is slot 3, drawn on textViews[5].
            case R.id.remote_control_home_appliances:
                if (isOpens[3]) {
                    String cmd = getSetCmd(setOpen[3]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    custom.setMesgId(msgid);
                    custom.setCmd(cmd);
                    manager.addGets(custom);
                } else {
                    String cmd = getSetCmd(setclose[3]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    custom.setMesgId(msgid);
                    custom.setCmd(cmd);
                    manager.addGets(custom);
                }
                list.add(3);
                break;
            // TV is slot 1, drawn on textViews[3].
            case R.id.remote_control_tv:
                if (isOpens[1]) {
                    String cmd = getSetCmd(setOpen[1]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    custom.setMesgId(msgid);
                    custom.setCmd(cmd);
                    manager.addGets(custom);
                } else {
                    String cmd = getSetCmd(setclose[1]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    custom.setMesgId(msgid);
                    custom.setCmd(cmd);
                    manager.addGets(custom);
                }
                list.add(1);
                break;

            case R.id.remote_control_curtain:
                // Each click moves the curtain state through 1, 3, 0, 2 and back to 1. The new
                // state then picks the code: 0 sends setOpen[5], 1 sends setclose[5], and 2 or 3
                // send "1051". The display changes only when result 1 arrives.
                switch (CurtainState) {
                    case 0:
                        CurtainState = 2;
                        break;
                    case 1:
                        CurtainState = 3;
                        break;
                    case 2:
                        CurtainState = 1;
                        break;
                    case 3:
                        CurtainState = 0;
                        break;
                }

                // Worked from the starting state 1: the first click moves to 3 and sends "1051",
                // the next moves to 0 and sends setOpen[5] "1053", then 2 sends "1051", then 1
                // sends setclose[5] "1050".
                String cmdtemp = "";

                switch (CurtainState) {
                    case 0:
                        cmdtemp = setOpen[5]; //start
                        break;
                    case 1:
                        cmdtemp = setclose[5];
                        break;
                    default:
                        cmdtemp = "1051"; //stop or pause
                        break;
                }
                String cmdn = getSetCmd(cmdtemp);
                String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmdn);
                int msgid = Integer.parseInt(id);
                custom.setMesgId(msgid);
                custom.setCmd(cmdn);
                manager.addGets(custom);
                // Queued as 5 so the result 1 handler draws the curtain from CurtainState instead
                // of toggling an isOpens flag.
                list.add(5);
                break;
        }
    }

    /**
     * Shows the progress bar in place of the icon; updataSwitch below reverses this.
     */
    public void updataProImg(ProgressBar pro, ImageView img) {
        pro.setVisibility(View.VISIBLE);
        img.setVisibility(View.GONE);
    }

    public void updataSwitch(ProgressBar pro, ImageView img) {
        pro.setVisibility(View.GONE);
        img.setVisibility(View.VISIBLE);
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can update the views
     * directly.
     */
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals("com.nvas.ACK_RET_GET_NPC_SETTINGS")) {
                int result = intent.getIntExtra("result", -1);
                // On 9998 the settings request is sent again. Any other result is ignored in this
                // branch.
                if (result == 9998) {
                    P2PHandler.getInstance().getNpcSettings(contact.contactId, contact.contactPassword);
                }
            } else if (intent.getAction().equals("com.nvas.RET_GET_REMOTE_DEFENCE")) {
                // A missing extra gives -1, which matches neither branch and leaves the icon and
                // flag as they were.
                int state = intent.getIntExtra("state", -1);
                if (state == 1) {
                    img_remote_deployment.setVisibility(View.VISIBLE);
                    img_remote_deployment.setImageState(new int[]{android.R.attr.state_checked}, true);
                    textViews[0].setTextColor(0xFF009E9D);
                    textViews[0].setText(textViews[0].getTag() + "\n" + getString(R.string.on));
                    // False makes the next arming click send 0, the opposite of the state now
                    // shown.
                    isOpenDeployment = false;
                } else if (state == 0) {
                    img_remote_deployment.setVisibility(View.VISIBLE);
                    img_remote_deployment.setImageState(new int[]{0}, true);
                    textViews[0].setTextColor(Color.WHITE);
                    textViews[0].setText(textViews[0].getTag() + "\n" + getString(R.string.off));
                    isOpenDeployment = true;
                }

            } else if (intent.getAction().equals("com.nvas.RET_GET_REMOTE_RECORD")) {
                int state = intent.getIntExtra("state", -1);
                if (state == 1) {
                    img_remote_video.setVisibility(View.VISIBLE);
                    img_remote_video.setImageState(new int[]{android.R.attr.state_checked}, true);
                    textViews[1].setTextColor(0xFF009E9D);
                    textViews[1].setText(textViews[1].getTag() + "\n" + getString(R.string.on));
                    isOpenRecord = false;
                } else if (state == 0) {
                    img_remote_video.setVisibility(View.VISIBLE);
                    img_remote_video.setImageState(new int[]{0}, true);
                    textViews[1].setTextColor(Color.WHITE);
                    textViews[1].setText(textViews[1].getTag() + "\n" + getString(R.string.off));
                    isOpenRecord = true;
                }
            } else if (intent.getAction().equals("com.nvas.ACK_RET_CUSTOMCMD")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 9998) {
                    // resend the pending command under a new message id
                    int msgId = intent.getIntExtra("msgId", -1);
                    // Looks up the record addGets stored for the acknowledged id. If nothing is
                    // found, nothing is resent.
                    CustomMode mode = CCManager.getInstance().findModeByMesgId(msgId);
                    if (mode != null) {
                        String cmd = mode.getCmd();
                        String newMsgId = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                        // The old record is removed and the same object is added again with the
                        // new id, so a later 9998 for the resent command can still be matched.
                        CCManager.getInstance().deleteModeByMesgId(msgId);
                        int repeatid = Integer.parseInt(newMsgId);
                        mode.setMesgId(repeatid);
                        CCManager.getInstance().addGets(mode);
                    }
                } else if (result == 9999) {
                    // On 9999 only a password message is shown; the command is neither resent nor
                    // removed.
                    T.showShort(mContext, R.string.password_error);
                }
            } else if (intent.getAction().equals("com.nvas.RET_CUSTOMCMD")) {
                // Result 1 applies the queued clicks, result 2 carries a state read, and any other
                // value shows a failure message and keeps the queue.
                int result = intent.getIntExtra("result", -1);
                if (result == 1) {
                    // A single result 1 toggles every index queued since the last success, then
                    // empties the queue. A switch clicked twice before the reply is queued twice
                    // but flips once.
                    for (int a : new LinkedHashSet<>(list)) {
                        if (a == 5) {
                            // Draws the state the last curtain click moved to: 0 shows on, 1 shows
                            // off, and 2 or 3 show stop.
                            if (CurtainState == 0) {
                                img_remote_control_curtain.setImageResource(R.mipmap.ring_empty_on);
                                textViews[7].setTextColor(0xFF009E9D);
                                textViews[7].setText(textViews[7].getTag() + "\n" + getString(R.string.on));
                            } else if (CurtainState == 1) {
                                img_remote_control_curtain.setImageResource(R.drawable.ring_empty);
                                textViews[7].setTextColor(Color.WHITE);
                                textViews[7].setText(textViews[7].getTag() + "\n" + getString(R.string.off));
                            } else if (CurtainState == 2 || CurtainState == 3) {
                                img_remote_control_curtain.setImageResource(R.mipmap.ring_empty_on_n);
                                textViews[7].setTextColor(0xFF6699FF);
                                textViews[7].setText(textViews[7].getTag() + "\n" + getString(R.string.stop));
                            }
                        } else {
                            // A true flag becomes false, so the switch shows on and its next click
                            // sends setclose; a false flag gets the reverse.
                            if (isOpens[a]) {
                                isOpens[a] = false;
                                imgs[a].setImageState(new int[]{android.R.attr.state_checked}, true);
                                textViews[a + 2].setTextColor(0xFF009E9D);
                                textViews[a + 2].setText(textViews[a + 2].getTag() + "\n" + getString(R.string.on));
                            } else {
                                isOpens[a] = true;
                                imgs[a].setImageState(new int[]{0}, true);
                                textViews[a + 2].setTextColor(Color.WHITE);
                                textViews[a + 2].setText(textViews[a + 2].getTag() + "\n" + getString(R.string.off));
                            }
                        }
                    }
                    // The queue is emptied only here, so indexes queued before a failed reply are
                    // settled by the next result 1.
                    list.clear();
                } else if (result == 2) {
                    String datas = intent.getStringExtra("datas");
                    // The reply must have at least 24 characters and '0' at position 19. The
                    // states start at position 24 and are separated by underscores. Any other
                    // reply is dropped without a message.
                    if (datas != null && datas.length() >= 24 && datas.charAt(19) == '0') {
                        String data = datas.substring(24);
                        String[] Switchs = data.split("_");
                        // Fields past the sixth are ignored, and with fewer fields the remaining
                        // switches keep their look. A non-numeric field skips only that switch,
                        // and a reply of exactly 24 characters yields one empty field, which is
                        // skipped.
                        for (int i = 0; i < Switchs.length && i < imgs.length; i++) {
                            int state;
                            try {
                                state = Integer.parseInt(Switchs[i]);
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            // For ordinary switches, 0 shows off and 3 shows on. Index 5 is the
                            // curtain, where 1 also shows the stop look. Any other value leaves
                            // the display as it was. isOpens follows the switches' 0 and 3.
                            if (i != 5) {
                                if (state == 0) {
                                    isOpens[i] = true;
                                    imgs[i].setImageState(new int[]{0}, true);
                                    textViews[i + 2].setTextColor(Color.WHITE);
                                    textViews[i + 2].setText(textViews[i + 2].getTag() + "\n" + getString(R.string.off));
                                } else if (state == 3) {
                                    isOpens[i] = false;
                                    imgs[i].setImageState(new int[]{android.R.attr.state_checked}, true);
                                    textViews[i + 2].setTextColor(0xFF009E9D);
                                    textViews[i + 2].setText(textViews[i + 2].getTag() + "\n" + getString(R.string.on));
                                }
                            } else {
                                // Only the curtain display changes. CurtainState is not set from
                                // the reply, so the next click carries on from the last clicked
                                // state.
                                if (state == 0) {
                                    img_remote_control_curtain.setImageResource(R.drawable.ring_empty);
                                    textViews[7].setTextColor(Color.WHITE);
                                    textViews[7].setText(textViews[7].getTag() + "\n" + getString(R.string.off));
                                } else if (state == 3) {
                                    img_remote_control_curtain.setImageResource(R.mipmap.ring_empty_on);
                                    textViews[7].setTextColor(0xFF009E9D);
                                    textViews[7].setText(textViews[7].getTag() + "\n" + getString(R.string.on));
                                } else if (state == 1) {
                                    img_remote_control_curtain.setImageResource(R.mipmap.ring_empty_on_n);
                                    textViews[7].setTextColor(0xFF6699FF);
                                    textViews[7].setText(textViews[7].getTag() + "\n" + getString(R.string.stop));
                                }
                            }
                        }
                    }
                } else
                    T.showShort(mContext, R.string.setting_failed);
            }
        }
    };

    /**
     * Pairs with regFilter in onCreateView, so each created view registers the receiver once and
     * removes it when the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(br);
        isRegFilter = false;
    }

    /**
     * Broadcasts CONTROL_BACK when the fragment itself is destroyed, using the Context taken in
     * the last onCreateView; the receiver is already unregistered by this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent it = new Intent();
        it.setAction("com.nvas.CONTROL_BACK");
        mContext.sendBroadcast(it);
    }
}
