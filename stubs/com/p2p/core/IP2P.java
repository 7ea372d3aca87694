/*
 * Stand-in for the P2P SDK's callback interface, which the SDK and the device are not here to
 * provide. The device's answers reach the app through it; only the calls the app uses are here.
 */
package com.p2p.core;

public interface IP2P {
    /** result: 9997 ok, 9998 busy, 9999 wrong password */
    void onCustomCmdAck(int msgId, int result);

    /** result: 1 the set is done, 2 a read answer in datas, any other value a failure */
    void onCustomCmd(int result, String datas);

    void onNpcSettingsAck(int result);

    /** state: 1 on, 0 off */
    void onRemoteDefence(int state);

    void onRemoteRecord(int state);

    /** type as in P2PHandler.setPrePoints; result[1] is the status (0 ok, -1 failed), result[3] the index */
    void onPrePoint(int type, byte[] result);

    /** the answer to a preset query: functionMode -1 no presets, 0x54 firmware too old; points a bit mask */
    void onPrePointInfo(int functionMode, int points);
}
