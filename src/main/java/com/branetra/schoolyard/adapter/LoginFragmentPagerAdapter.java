/*
 * Supplies the login pages of a ViewPager: positions 0 and 1 each get a LoginFragment, told apart
 * by a "type" argument of "1" or "2". The page count follows the length of LoginActivity.tabTitle.
 */
package com.branetra.schoolyard.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.branetra.schoolyard.activity.LoginActivity;
import com.branetra.schoolyard.fragment.LoginFragment;

/**   
 * @Description: ViewPager 适配器
 */
public class LoginFragmentPagerAdapter extends FragmentPagerAdapter{

	public LoginFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment ft = null;
		Bundle bundle=new Bundle();
		switch (position) {
		case 0:
			  ft = new LoginFragment();
			  bundle.putString("type", "1");
			  break;
		case 1:
			  ft = new LoginFragment();
			  bundle.putString("type", "2");
			  ft.setArguments(bundle);
			  break;
		default:
				break;
		}
		// Attaches the bundle after the switch, so position 0 also receives its "type" argument.
		ft.setArguments(bundle);
		return ft;
	}

	@Override
	public int getCount() {
		return LoginActivity.tabTitle.length;
	}

}
