/*
 * Pages through ten brochure images using next and previous buttons. pageIndex holds the current
 * page, from 0 to 9. onClick moves and clamps it, updates the "Page No." label and calls showPage,
 * which maps the index to drawables b1 to b10.
 */
package com.gallefen.parentsportal.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

public class BrochureActivity extends Activity implements View.OnClickListener  {

    // Variables
    public Context context;

    //Display
    public TextView pageNumberView;
    public Button nextButton,prevButton;
    public ImageView pageImageView;
    /**
     * Zero-based; the label shows pageIndex + 1, so index 0 reads "Page No. 1 / 10".
     */
    public int pageIndex = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brochure);

        context = this;

        pageNumberView = (TextView) findViewById(R.id.tvPageNo);
        nextButton = (Button) findViewById(R.id.button1);
        prevButton = (Button) findViewById(R.id.button2);
        pageImageView = (ImageView) findViewById(R.id.myImage);
        pageIndex = 0;

        // This activity is the listener for both buttons; onClick tells them apart by view ID.
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

    }

    public void showPage(){
        // An index outside 0 to 9 matches no case and leaves the current image unchanged.
        switch (pageIndex){
            case 0:
                pageImageView.setImageResource(R.drawable.b1);
                break;
            case 1:
                pageImageView.setImageResource(R.drawable.b2);
                break;
            case 2:
                pageImageView.setImageResource(R.drawable.b3);
                break;
            case 3:
                pageImageView.setImageResource(R.drawable.b4);
                break;
            case 4:
                pageImageView.setImageResource(R.drawable.b5);
                break;
            case 5:
                pageImageView.setImageResource(R.drawable.b6);
                break;
            case 6:
                pageImageView.setImageResource(R.drawable.b7);
                break;
            case 7:
                pageImageView.setImageResource(R.drawable.b8);
                break;
            case 8:
                pageImageView.setImageResource(R.drawable.b9);
                break;
            case 9:
                pageImageView.setImageResource(R.drawable.b10);
                break;
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.button1:
                // Increment, then clamp: at index 9 a press makes 10, which is reset to 9, so the
                // label stays "Page No. 10 / 10".
                pageIndex++;
                if(pageIndex >= 9)
                    pageIndex = 9;
                pageNumberView.setText("Page No. " + (pageIndex+1) + " / 10");
                showPage();
                break;
            case R.id.button2:
                // Decrement, then clamp at 0: pressing previous on the first page gives -1, which
                // is reset to 0, and the first image is shown again.
                pageIndex--;
                if(pageIndex <= 0)
                    pageIndex = 0;
                pageNumberView.setText("Page No. " + (pageIndex+1) + " / 10");
                showPage();
                break;
        }

    }
}
