/*
 * Shows the complaint screen from its layout and does nothing else on creation.
 */
package com.selvario.taxifareskathmandu;

import android.app.Activity;
import android.os.Bundle;

public class ComplainActivity extends Activity{
	
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_layout);
		
	}

}
