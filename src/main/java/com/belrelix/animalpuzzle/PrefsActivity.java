/*
 * Settings screen where the player picks the board size from radio buttons built at run time and
 * turns name hints on or off. Each button's view id is START_RADIO_ID plus its index in
 * Prefs.cubeDimens, which is how onClick maps a click back to an index to store. The buttons are
 * spread over several LinearLayouts rather than one group. For that reason, onClick unchecks the
 * old choice itself, saves the new index and asks the preview to redraw.
 */
package com.belrelix.animalpuzzle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.Locale;

public class PrefsActivity extends Activity implements View.OnClickListener  {

	private int START_RADIO_ID = 100;
	/**
	 * Index of the checked board size, kept in step with the stored preference.
	 */
	private int curRadioSelected = 0;
	private PrefImage prefImage = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_prefs);

		String[] strs = Prefs.cubeDimens;
		curRadioSelected = Prefs.getCubeDimenId(this);		
		prefImage = (PrefImage)findViewById(R.id.pref_img);
		LinearLayout ll = (LinearLayout)findViewById(R.id.pref_radio_l1);
		int btMargin = getResources().getDimensionPixelSize(R.dimen.pref_radio_margin_bottom); 
		RadioButton rb;
		// All buttons share this one LayoutParams object, so each gets the same bottom margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, btMargin);

		// radio buttons are spread over several columns
		int i = 0;
		// Indexes 0-2 go in the first column, 3-6 in the second, 7-11 in the third and the rest in
		// a fourth; i carries on from one loop to the next.
		for (;i <= 2; i++) {
			rb = new RadioButton(this);
			rb.setText(strs[i]);
			rb.setId(START_RADIO_ID + i);
			rb.setLayoutParams(lp);
			if (curRadioSelected == i)
				rb.setChecked(true);
			else 
				rb.setChecked(false);
			ll.addView(rb);
			rb.setOnClickListener(this);
		}
		ll = (LinearLayout)findViewById(R.id.pref_radio_l2);
		for (; i <= 6; i++) {
			rb = new RadioButton(this);
			rb.setText(strs[i]);
			rb.setId(START_RADIO_ID + i);
			rb.setLayoutParams(lp);
			if (curRadioSelected == i)
				rb.setChecked(true);
			else 
				rb.setChecked(false);
			ll.addView(rb);
			rb.setOnClickListener(this);
		}
		ll = (LinearLayout)findViewById(R.id.pref_radio_l3);
		for (; i <= 11; i++) {
			rb = new RadioButton(this);
			rb.setText(strs[i]);
			rb.setId(START_RADIO_ID + i);
			rb.setLayoutParams(lp);
			if (curRadioSelected == i)
				rb.setChecked(true);
			else 
				rb.setChecked(false);
			ll.addView(rb);
			rb.setOnClickListener(this);
		}
		ll = (LinearLayout)findViewById(R.id.pref_radio_l4);
		// If the layout has no fourth column, the remaining sizes get no buttons.
		if (ll != null){
			for (; i < strs.length; i++) {
				rb = new RadioButton(this);
				rb.setText(strs[i]);
				rb.setId(START_RADIO_ID + i);
				rb.setLayoutParams(lp);
				if (curRadioSelected == i)
					rb.setChecked(true);
				else 
					rb.setChecked(false);
				ll.addView(rb);
				rb.setOnClickListener(this);
			}
		}
		
		CheckBox chb = (CheckBox)findViewById(R.id.pref_hint_chb);
		String loc = Locale.getDefault().getLanguage();
		loc = loc.substring(0,2);
		loc = loc.toLowerCase();
		// This is the same language test as Prefs.getHintEnabled; for other languages the hint
		// option is hidden.
		if (loc.equals("en") || loc.equals("ru")){
			chb.setChecked(Prefs.getHintEnabled(this));
			chb.setOnClickListener(this);
		}else{
			chb.setVisibility(View.GONE);
		}	
			
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pref_hint_chb){
			Prefs.setHintEnabled(this, ((CheckBox)v).isChecked());
		}else{
			int lenght = Prefs.cubeDimens.length;
			// Only generated radio ids are handled, and clicking the size that is already checked
			// changes nothing.
			if ( v.getId() >= START_RADIO_ID && v.getId() < START_RADIO_ID + lenght){
				if (v.getId() != START_RADIO_ID + curRadioSelected){
					((RadioButton)findViewById(START_RADIO_ID + curRadioSelected)).setChecked(false);
					curRadioSelected = v.getId() - START_RADIO_ID;
					Prefs.setCubeDimenId(this, curRadioSelected);
					((RadioButton)v).setChecked(true);
					// PrefImage reads the counts in onDraw, so a redraw is enough to show the new
					// grid.
					prefImage.invalidate();
				}
			} 
		}
		
	}

}
