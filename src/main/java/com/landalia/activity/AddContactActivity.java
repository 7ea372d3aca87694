/*
 * Reads a device id and password. Save opens MonitorActivity with them in a Contact, then
 * finishes, so back does not come here.
 */
package com.landalia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cu2new.R;
import com.landalia.MonitorActivity;
import com.landalia.data.Contact;
import com.landalia.utils.T;

/**
 * Takes a device id and its password, and opens the monitor for that device.
 */
public class AddContactActivity extends Activity implements View.OnClickListener {
    private EditText contactId;
    private EditText contactPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        contactId = (EditText) findViewById(R.id.et_contact_id);
        contactPwd = (EditText) findViewById(R.id.et_contact_pwd);
        findViewById(R.id.bt_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id is trimmed and must not be empty; the password is taken as typed and may be
        // empty.
        String id = contactId.getText().toString().trim();
        if (id.isEmpty()) {
            T.showShort(this, R.string.input_contact_id);
            // Returning here keeps the screen open with what was typed.
            return;
        }
        Contact contact = new Contact();
        contact.contactId = id;
        contact.contactPassword = contactPwd.getText().toString();
        // "contact" is the key MonitorActivity reads.
        startActivity(new Intent(this, MonitorActivity.class).putExtra("contact", contact));
        finish();
    }
}
