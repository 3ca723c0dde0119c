/*
 * Confirmation screen shown after registration. Its single button opens LoginActivity and finishes
 * this screen, so Back from the login form does not come back here.
 */
package com.drasanex.digiapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.drasanex.digiapp.R;

public class RegisterCnf extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_cnf);
        findViewById(R.id.register_cnf_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RegisterCnf.this, LoginActivity.class));
                finish();
            }
        });
    }
}
