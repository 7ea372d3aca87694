/*
 * Builds the left-hand control strip of a monitor screen and passes its taps to the hosting
 * MonitorActivity: screenshot, sound toggle, defence, recording, file browsing and preset (memory)
 * points. The contact ID and password come from the arguments or the saved state, and they go with
 * every Utils.setPrePoints call. Preset-point replies arrive as broadcasts, through a receiver
 * registered in onResume and removed in onPause. Defence state and permission arrive as EventBus
 * events between onStart and onStop. Recording runs its own ring animation and then calls a
 * RecodingListener, which setOnRecodingListener must supply before the record button is tapped.
 */
package com.landalia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cu2new.R;
import com.landalia.MonitorActivity;
import com.landalia.data.DataManager;
import com.landalia.entity.DefenceStateAnPermission;
import com.landalia.global.MyApp;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.RememberPontPopWindow;
import com.landalia.widget.prepointPopwindow;
import com.p2p.core.BaseMonitorActivity;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class MonitorLeftFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private ImageView screenShot;
    private ImageView voice;
    private ImageView talk;
    private LinearLayout llVoiceAnim;
    private ImageView LVoiceAnim;
    /**
     * Defence button. changeDefencePi makes it visible only after an event has set isPermissions
     * to true, and its image state then follows defenceState.
     */
    public ImageView defence;
    private ImageView video;
    private ImageView file;

    private View view;

    /**
     * Recording flag. onClick flips it before start() reads it, and startRecode/StopRecode also
     * set it so that it matches the animation on screen.
     */
    private boolean isLuXiang = false;

    private String contactID;

    private String contactPwd;

    /**
     * Stays -1 until the first event arrives. A value of 1 gives the empty image state, and any
     * other value gives the checked state.
     */
    private int defenceState = -1;

    /**
     * Tracks whether mReceiver is registered, so onResume never registers it twice and onPause
     * only unregisters it when it is registered.
     */
    boolean isRegFilter = false;
    private AnimationDrawable animation;
    private NormalDialog loading;
    private boolean isPermissions;
    private RememberPontPopWindow prepointPop;
    /**
     * Popup height is 59% of getAreaThree(). For example, 1200 px of area gives (int) 708.0 = 708.
     */
    private int popH;

    /**
     * Number of preset slots the GET_IS broadcast checks. Only a slot byte from 0 to 4 triggers a
     * screenshot.
     */
    public static final int PREPOINTCOUNTS = 5;
    private RecodingListener recoding;
    private ImageView ivPrePoint;
    private static final String TAG = "dxsMp4Writer";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //容灾
        mContext = getActivity();
        // Saved state takes precedence over the arguments. Both use the keys contactid/contactpwd,
        // which onSaveInstanceState writes.
        if (savedInstanceState != null) {
            contactID = savedInstanceState.getString("contactid");
            contactPwd = savedInstanceState.getString("contactpwd");
        } else {
            contactID = getArguments().getString("contactid");
            contactPwd = getArguments().getString("contactpwd");
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_monitor_control_left, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI needs mContext, which onCreateView has already set.
        initUI(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A sticky registration delivers the last DefenceStateAnPermission posted while this
        // fragment was stopped. It is paired with unregister in onStop.
        EventBus.getDefault().registerSticky(this);
    }

    private void initUI(View view) {
        screenShot = view.findViewById(R.id.iv_monitor_screenshot);
        voice = view.findViewById(R.id.iv_monitor_voice);
        talk = view.findViewById(R.id.iv_monitor_talk);
        llVoiceAnim = view.findViewById(R.id.ll_voice_anim);
        LVoiceAnim = view.findViewById(R.id.voice_anim);
        screenShot.setOnClickListener(MonitorLeftFragment.this);
        voice.setOnClickListener(MonitorLeftFragment.this);
        // The talk button takes the activity's touch listener instead of a click listener, so the
        // activity sees the whole press-and-release sequence.
        talk.setOnTouchListener(((MonitorActivity) getActivity()).getTalkTouch());
        defence = view.findViewById(R.id.iv_monitor_defrence);
        video = view.findViewById(R.id.iv_monitor_video);
        file = view.findViewById(R.id.iv_monitor_file);
        defence.setOnClickListener(MonitorLeftFragment.this);
        video.setOnClickListener(MonitorLeftFragment.this);
        file.setOnClickListener(MonitorLeftFragment.this);
        ivPrePoint = view.findViewById(R.id.iv_preposition);
        ivPrePoint.setOnClickListener(MonitorLeftFragment.this);
        // Computed once, so later changes to MyApp.SCREENHIGHT do not resize the popup.
        popH = (int) (getAreaThree() * 0.59);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends operation 2 with point 0 on every resume. Adding uses 1 with a position, and
        // deleting uses 3 with the chosen points.
        Utils.setPrePoints(contactID, contactPwd, 2, 0);
        if (!isRegFilter)
            regFilter();
    }

    /**
     * 开启音频传输动画
     */
    public void VoiceAnimStart(View view) {
        ((MonitorActivity) mContext).setIsTalk(true);
        // The container and the image are shown before the frames start. VoiceAnimStop hides them
        // as INVISIBLE, so their layout space is kept. The view argument is not read.
        llVoiceAnim.setVisibility(View.VISIBLE);
        LVoiceAnim.setVisibility(View.VISIBLE);
        ((AnimationDrawable) LVoiceAnim.getDrawable()).start();
    }

    /**
     * 停止音频传输动画
     */
    public void VoiceAnimStop() {
        ((AnimationDrawable) LVoiceAnim.getDrawable()).stop();
        ((MonitorActivity) mContext).setIsTalk(false);
        llVoiceAnim.setVisibility(View.INVISIBLE);
        LVoiceAnim.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_monitor_screenshot:
                // -1 is passed as the slot. The broadcast paths instead pass the slot byte from
                // the reply.
                if (mContext instanceof BaseMonitorActivity) {
                    ((MonitorActivity) mContext).ScreenShot(-1);
                }
                break;
            case R.id.iv_monitor_voice:
                // Flips the activity's mute flag first, so changeVoice applies the new value.
                if (mContext instanceof MonitorActivity) {
                    ((MonitorActivity) mContext).mIsVoiceClose = !((MonitorActivity) mContext).mIsVoiceClose;
                    ((MonitorActivity) mContext).changeVoice();
                }
                break;
            case R.id.iv_monitor_defrence:
                // Taps are ignored until a DefenceStateAnPermission event grants permission.
                if (isPermissions) {
                    ((MonitorActivity) mContext).setDefence();
                }
                break;
            case R.id.iv_monitor_video:
                Log.e(TAG, "点击录像前");
                // When the activity's static gate is closed, only a toast appears and isLuXiang
                // stays unchanged.
                if (MonitorActivity.userCanClick) {
                    isLuXiang = !isLuXiang;
                    Log.e(TAG, "点击录像准备执行录像");
                    start();
                } else {
                    T.show(mContext, R.string.can_not_recoding, 2000);
                }
                break;
            case R.id.iv_monitor_file:
                ((MonitorActivity) mContext).intentToModifileActivity();
                break;
            case R.id.iv_preposition:
                // 记忆点
                if (!MonitorActivity.userCanClick) {
                    T.showLong(mContext, R.string.prepoint_cannottosee);
                    return;
                }
                if (!MonitorActivity.isPermissions) {
                    T.showShort(mContext, R.string.insufficient_permissions);
                    return;
                }
                if (MonitorActivity.PreFunctionMode == -1) {
                    T.showLong(mContext, R.string.not_support);
                    Log.e("dxsprepoint", "不支持");
                    return;
                }
                if (MonitorActivity.PreFunctionMode == 0X54) {
                    T.showLong(mContext, R.string.prepoint_upgreat);
                    Log.e("dxsprepoint", "固件需要升级");
                    return;
                }
                // With no positive PrePointInfo, DataManager is asked to initialise the preset
                // data. The static field is then read again for the popup.
                if (MonitorActivity.PrePointInfo <= 0) {
                    DataManager.upDataPrepointInit(mContext, contactID);
                }
                // The popup is built once and reused, so its constructor only ever sees the
                // PrePointInfo value from the first tap.
                if (prepointPop == null) {
                    prepointPop = new RememberPontPopWindow(mContext, popH, contactID, contactPwd, MonitorActivity.PrePointInfo);
                    prepointPop.setOnPopwindowListner(listner);
                }

                // Anchored to the fragment's root view at the bottom of the window.
                prepointPop.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }
    }

    public void deletedPrepoint(int counts, final int PrePoints) {
        // Confirmation dialog. counts fills the delete_this format (for example 2 gives that
        // string with 2), and only OK sends operation 3 with PrePoints; Cancel sends nothing.
        NormalDialog dialog = new NormalDialog(
                mContext,
                mContext.getResources().getString(R.string.delete),
                String.format(Utils.getStringForId(R.string.delete_this), counts),
                mContext.getResources().getString(R.string.delete),
                mContext.getResources().getString(R.string.cancel));
        dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {
            @Override
            public void onClick() {
                Utils.setPrePoints(contactID, contactPwd, 3, PrePoints);
            }
        });
        dialog.showDialog();
    }

    private int getAreaThree() {
        // Example: SCREENHIGHT 1920, title 120 and image 300 give 1920 - 120 - 600 = 1200.
        int titleHight = (int) mContext.getResources().getDimension(R.dimen.title_height);
        int img_height = (int) mContext.getResources().getDimension(R.dimen.img_height);
        return MyApp.SCREENHIGHT - titleHight - img_height * 2;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same keys onCreateView reads when restoring.
        outState.putString("contactid", contactID);
        outState.putString("contactpwd", contactPwd);
        super.onSaveInstanceState(outState);
    }

    /**
     * When run, mutes the hosting activity through BaseMonitorActivity.setMute(true).
     */
    Runnable mrunnable = new Runnable() {

        @Override
        public void run() {
            ((BaseMonitorActivity) mContext).setMute(true);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a landscape change closes the popup. A change to portrait leaves it as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && prepointPop != null && prepointPop.isShowing()) {
            prepointPop.dismiss();
        }
    }

    /**
     * Links the popup's add and delete actions to device commands and dialogs in this fragment.
     */
    private prepointPopwindow.OnPopwindowListner listner = new prepointPopwindow.OnPopwindowListner() {

        @Override
        public void onDeletePrepoint(List<String> deletePath, int deletePoint) {
            // An empty selection only shows a toast. Otherwise the selection size becomes the
            // count in the confirmation, and deletePoint is passed on unchanged.
            if (deletePath.size() <= 0) {
                T.showLong(mContext, R.string.selecte_least_one);
            } else {
                Log.e("leleperpoints", "delete---->" + Integer.toBinaryString(deletePoint) + "===" + deletePoint);
                deletedPrepoint(deletePath.size(), deletePoint);
            }
        }

        @Override
        public void addPrepoint(int position) {
            Log.e("leleaddPrepoint", "position=" + position + "--" + Integer.toBinaryString(position));
            // Sends operation 1 for the position, then shows a loading dialog that a touch outside
            // cannot cancel. addPrepoint(int, int) or a SET reply with status -1 closes it.
            Utils.setPrePoints(contactID, contactPwd, 1, position);
            if (loading == null)
                loading = new NormalDialog(mContext);
            loading.setTitle(R.string.set);
            loading.showLoadingDialog();
            loading.setCanceledOnTouchOutside(false);
        }
    };

    /**
     * Each action carries a byte array "result". Byte 3 is read as the slot, and in SET replies
     * byte 1 as the status.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(
                    "com.nvas.RET_DELETE_PRESETMOTOROS")) {
                byte[] result = intent.getByteArrayExtra("result");
                if (prepointPop != null) {
                    // Hands the slot byte to the popup, if the popup has been created.
                    prepointPop.DeletePrepoint(result[3]);
                }
                Log.e("dxsprepoint", "DElete-->" + Arrays.toString(result));
            } else if (intent.getAction().equals("com.nvas.RET_GET_IS_PRESETMOTOROS")) {
                byte[] result = intent.getByteArrayExtra("result");

                // The loop is a range check. For example, result[3] = 2 matches once and calls
                // ScreenShot(2), while 7 matches nothing and is only logged.
                for (int i = 0; i < PREPOINTCOUNTS; i++) {
                    if (result[3] == i) {
                        if (mContext instanceof BaseMonitorActivity) {
                            ((MonitorActivity) mContext).ScreenShot(result[3]);
                        }
                    }
                }
                Log.e("dxsprepoint", "GET_IS-->" + Arrays.toString(result));

            } else if (intent.getAction().equals("com.nvas.RET_SET_PRESETMOTOROS")) {
                byte[] result = intent.getByteArrayExtra("result");

                // Status 0 takes a screenshot for the slot. Status -1 closes the loading dialog
                // and shows a toast. Any other status is only logged.
                if (result[1] == 0) {
                    if (mContext instanceof BaseMonitorActivity) {
                        ((MonitorActivity) mContext).ScreenShot(result[3]);
                    }
                } else if (result[1] == -1) {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    T.showShort(mContext, R.string.not_support_memory_point);
                }

                Log.e("dxsprepoint", "SET-->" + Arrays.toString(result));

            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is live only while the fragment
        // is resumed.
        if (isRegFilter) {
            mContext.unregisterReceiver(mReceiver);
            isRegFilter = false;
        }
    }

    public void regFilter() {
        // Listens for the three preset-point reply actions that mReceiver handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nvas.RET_DELETE_PRESETMOTOROS");
        filter.addAction("com.nvas.RET_SET_PRESETMOTOROS");
        filter.addAction("com.nvas.RET_GET_IS_PRESETMOTOROS");
        mContext.registerReceiver(mReceiver, filter);
        isRegFilter = true;
    }

    public void addPrepoint(int prepoint, int result) {
        // Results 1, 0 and -1 close the loading dialog and add the point to the popup; any other
        // result is ignored. This expects the popup to exist, which happens once the preset button
        // has opened it.
        if (result == 1 || result == 0 || result == -1) {
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            prepointPop.addPrepoint(prepoint);
        }
    }

    /**
     * EventBus calls this for each DefenceStateAnPermission, including the sticky one delivered on
     * registration. It stores both values before refreshing the button.
     */
    public void onEvent(DefenceStateAnPermission ss) {
        isPermissions = ss.isPermission;
        defenceState = ss.defencestate;
        changeDefencePi();
    }

    void changeDefencePi() {
        // Without permission, the button's visibility and image are left unchanged.
        if (isPermissions) {
            defence.setVisibility(View.VISIBLE);
            // State 1 sets an empty state list, and any other value sets state_checked. With merge
            // true, this is combined with the view's own drawable state, so the drawable shows
            // whichever image matches.
            if (defenceState == 1) {
                if (defence != null) {
                    defence.setImageState(new int[]{0}, true);
                }

            } else {
                if (defence != null) {
                    defence.setImageState(new int[]{
                            android.R.attr.state_checked}, true);
                }
            }
        }
    }

    /**
     * 开启\关闭 录像动画
     */
    private void start() {
        // The fragment animation runs before the listener call, and the listener is called without
        // a null check.
        if (isLuXiang) {

            Log.e(TAG, "点击录像准备执行录像1");
            startRecode();
            Log.e(TAG, "点击录像准备执行录像fragment动画执行完毕");
            recoding.startRecoding();
            Log.e(TAG, "点击录像准备执行录像全屏动画执行完毕");
        } else {
            Log.e(TAG, "点击录像准备停止录像1");
            StopRecode();
            Log.e(TAG, "点击录像准备停止录像fragment动画结束");
            recoding.stopRecoding();
            Log.e(TAG, "点击录像准备停止录像全屏动画结束");
        }
    }

    /**
     * 录像动画实现
     */
    public void startRecode() {
        // Sets the flag itself, so outside callers keep isLuXiang consistent. getDrawable is cast
        // to AnimationDrawable, so ring_record_ani must be a frame animation.
        isLuXiang = true;
        Log.e(TAG, "点击录像准备执行fragment动画");
        video.setImageResource(R.drawable.ring_record_ani);
        Log.e(TAG, "点击录像准备执行fragment设置动画资源");
        animation = (AnimationDrawable) video.getDrawable();
        Log.e(TAG, "点击录像准备执行fragment获得动画资源");
        animation.start();
        Log.e(TAG, "点击录像准备执行fragment动画开始");
        T.show(mContext, Utils.getStringForId(R.string.recodering), 2000);
        Log.e(TAG, "点击录像准备执行fragmentTost提示");
    }

    /**
     * 停止录像动画实现
     */
    public void StopRecode() {
        // Only stops a running animation. Setting ring_record afterwards replaces the animated
        // drawable.
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
        video.setImageResource(R.drawable.ring_record);
        isLuXiang = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with registerSticky in onStart.
        EventBus.getDefault().unregister(this);
    }

    public void setOnRecodingListener(RecodingListener recoding) {
        this.recoding = recoding;
    }

    /**
     * Told when recording starts and stops. The int that stopRecoding returns is not used here.
     */
    public interface RecodingListener {
        void startRecoding();

        int stopRecoding();
    }
}
