/*
 * onCreate builds the screen and makes this activity the back button's click listener; onClick
 * switches on the view id, so a click from any other view falls through the switch and does
 * nothing.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Shows the about layout. The back button is its only control and simply closes the screen.
 */
public class AboutActivity_lm extends Activity implements View.OnClickListener {

    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_layout);

        btnBack = (Button)findViewById(R.id.button_back);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int nID = v.getId();
        switch (nID)
        {
            case R.id.button_back:
                finish();
                break;
        }
    }
}
