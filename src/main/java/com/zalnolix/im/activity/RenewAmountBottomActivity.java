/*
 * Hosts a RenewAmountbottomFragment in a generic fragment container, passing the launching
 * intent's extras to it as arguments and sliding it in from the bottom. On the back key the
 * activity finishes with a slide-out-to-bottom exit animation before passing the event to the
 * superclass.
 */
package com.zalnolix.im.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.TActionActivity;
import com.zalnolix.im.fragment.RenewAmountbottomFragment;

public class RenewAmountBottomActivity extends TActionActivity{
	private RenewAmountbottomFragment renewAmountbottomFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_fragment_layout);
		renewAmountbottomFragment=new RenewAmountbottomFragment();
		if(getIntent()!=null){
			renewAmountbottomFragment.setArguments(getIntent().getExtras());
		}
		FragmentTransaction mTransaction = null;
		mTransaction = getSupportFragmentManager().beginTransaction();
	    // The four animations are given in enter, exit, pop-enter, pop-exit order; the enter
	    // animation is what plays when this fragment is added.
	    mTransaction.setCustomAnimations(R.anim.slide_in_from_bottom,
	        R.anim.slide_out_to_top,
	        R.anim.slide_out_to_bottom,
	        R.anim.slide_in_from_top);
		mTransaction.add(R.id.content_framelayout, renewAmountbottomFragment).commit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    finish();
		    // overridePendingTransition is called right after finish so this exit animation
		    // replaces the default one for the closing activity.
		    overridePendingTransition(0, R.anim.abc_slide_out_bottom);
		}
	    return super.onKeyDown(keyCode, event);
	  }
}
