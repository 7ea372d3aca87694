/*
 * Serializable so it can travel as an intent extra from AddContactActivity to MonitorActivity and
 * on to its panels.
 */
package com.landalia.data;

import java.io.Serializable;

/**
 * A device as the user added it: its id and its password.
 */
public class Contact implements Serializable {
    public String contactId;
    public String contactPassword;
}
