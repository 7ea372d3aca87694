/*
 * Pairs a command with its message id. CCManager keys on getMesgId, so the id must be set before
 * addGets.
 */
package com.landalia.global;

/**
 * A custom command that was sent, with the message id it went out under.
 */
public class CustomMode {
    private int mesgId;
    private String cmd;

    public int getMesgId() {
        return mesgId;
    }

    public void setMesgId(int mesgId) {
        this.mesgId = mesgId;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
