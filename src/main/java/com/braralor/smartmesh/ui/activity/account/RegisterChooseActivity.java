/*
 * Lets the user choose between a phone and an email form, either to sign up or to recover a
 * password, with the mode taken from the "logway" intent extra. onCreate finds the views and then
 * calls initData. initData builds one phone fragment and one email fragment, gives each the same
 * mode, and hands them to a ViewPager that is linked to a TabLayout. Once the tab bar has been
 * laid out, setIndicator uses reflection to reach the tab strip and respace its tabs. The activity
 * adds itself to MeshState.activities when created and removes itself when destroyed, so other
 * screens can find it there and finish it.
 */
package com.braralor.smartmesh.ui.activity.account;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.activity.BaseActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.fragment.account.EmailRegisterFragment;
import com.braralor.smartmesh.ui.fragment.account.PhoneRegisterFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.MeshState;
import unnamed.StatusBarUtil;

public class RegisterChooseActivity extends BaseActivity {
    /**
     * Values for the "logway" extra. Only FIND_PASSWORD changes the title; every other value is
     * shown with the register title.
     */
    public static final int REGISTER = 0;
    public static final int FIND_PASSWORD = 1;
    private TextView mTvPageTitle;
    private ViewPager mVpRegister;
    private TabLayout mTblRegister;
    private List<String> list_title = new ArrayList<>();
    private List<BaseFragment> list_fragment;
    private PhoneRegisterFragment phoneRegisterFragment;
    private EmailRegisterFragment emailRegisterFragment;
    private int mLoginWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // An intent without "logway" falls back to 0, which is REGISTER.
        mLoginWay = getIntent().getIntExtra("logway", 0);
        // initView has to run first, because initData writes to the title, tab bar and pager that
        // initView looks up.
        initView();
        initData();
        // The simple class name is the key. onDestroy removes the same key, and other screens walk
        // this map to finish the activities stored in it.
        MeshState.activities.put(RegisterChooseActivity.class.getSimpleName(), this);
    }


    private void initData() {
        if (mLoginWay == FIND_PASSWORD) {
            mTvPageTitle.setText(getResources().getString(R.string.find_pwd));
        } else {
            mTvPageTitle.setText(getResources().getString(R.string.ty_login_register));
        }
        // Both fragments get the same mode, so the chosen tab decides only the account kind, not
        // whether the user is signing up or resetting.
        phoneRegisterFragment = new PhoneRegisterFragment();
        phoneRegisterFragment.setType(mLoginWay);
        emailRegisterFragment = new EmailRegisterFragment();
        emailRegisterFragment.setType(mLoginWay);
        list_fragment = new ArrayList<>();
        list_fragment.add(phoneRegisterFragment);
        list_fragment.add(emailRegisterFragment);
        if (mLoginWay == FIND_PASSWORD) {
            mTvPageTitle.setText(getResources().getString(R.string.find_pwd));
        } else {
            list_title.add(getString(R.string.register_phonenumber));
            list_title.add(getString(R.string.register_email));
        }
        mTblRegister.addTab(mTblRegister.newTab().setText(getString(R.string.register_phonenumber)));
        mTblRegister.addTab(mTblRegister.newTab().setText(getString(R.string.register_email)));
        VpAdapter adapter = new VpAdapter(getSupportFragmentManager());
        mVpRegister.setAdapter(adapter);
        // setupWithViewPager fills the tabs from the adapter's page titles, so
        // VpAdapter.getPageTitle decides the labels shown.
        mTblRegister.setupWithViewPager(mVpRegister);
        // post defers the work until the tab bar has been attached and laid out, so its tab views
        // exist when setIndicator walks them.
        mTblRegister.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(mTblRegister, (int) AppUtils.dpToPx(20.0), (int) AppUtils.dpToPx(20.0));
            }
        });
    }

    private void initView() {
        mTvPageTitle = (TextView) findViewById(R.id.page_title);
        mTblRegister = (TabLayout) findViewById(R.id.tbl_register);
        mVpRegister = (ViewPager) findViewById(R.id.vp_register);
    }

    /**
     * Each page comes from list_fragment by index: position 0 is the phone fragment and position 1
     * is the email fragment, in the order initData added them.
     */
    class VpAdapter extends FragmentPagerAdapter {
        public VpAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            return list_fragment.get(position);
        }

        public int getCount() {
            return list_fragment.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the email title, which matches the two-item list
            // built in initData.
            return position == 0 ? getString(R.string.register_phonenumber) : getString(R.string.register_email);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry that onCreate added, using the same simple-name key.
        MeshState.unregisterActivity(RegisterChooseActivity.class.getSimpleName());
    }

    /**
     * 返回点击事件
     *
     * @param view
     */
    public void backOnClick(View view) {
        finish();
    }

    /**
     * 设置tab的indicator的宽度,间距等
     */
    private void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // getDeclaredField searches only the runtime class of the TabLayout and not its
        // superclasses, so the field "slidingTabIndicator" must be declared on exactly that class.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The arguments are read as dip and scaled by the system display density. For example, a
        // leftDip of 40 at density 2 gives 80 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        // Each child of the strip is one tab view. Zero width with weight 1 gives every tab an
        // equal share of the strip, and the left and right margins leave gaps around it. Clearing
        // the padding leaves the margins as the only spacing.
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
