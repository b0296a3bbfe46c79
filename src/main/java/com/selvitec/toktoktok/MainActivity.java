package com.selvitec.toktoktok;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selvitec.toktoktok.fragment.Tab0_Fragment;
import com.selvitec.toktoktok.fragment.Tab1_Fragment;
import com.selvitec.toktoktok.fragment.Tab2_Fragment;
import com.selvitec.toktoktok.fragment.Tab3_Fragment;
import com.selvitec.toktoktok.fragment.Tab4_Fragment;
import com.selvitec.toktoktok2.R;

/**
 * Hosts five tab fragments, swapping one at a time into R.id.main_fragment.
 */
public class MainActivity extends DefaultActivity implements View.OnClickListener {

    private final static int TAB_SIZE = 5;
    /**
     * Static, so the selected tab survives recreation of the activity. It starts on tab 2.
     */
    public static int nowTab = 2;
    private Fragment[] tabFragments = new Fragment[TAB_SIZE];
    private View[] tabButtons = new View[TAB_SIZE];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabFragments[0] = new Tab0_Fragment();
        tabFragments[1] = new Tab1_Fragment();
        tabFragments[2] = new Tab2_Fragment();
        tabFragments[3] = new Tab3_Fragment();
        tabFragments[4] = new Tab4_Fragment();

        tabButtons[0] = findViewById(R.id.main_tab0);
        tabButtons[1] = findViewById(R.id.main_tab1);
        tabButtons[2] = findViewById(R.id.main_tab2);
        tabButtons[3] = findViewById(R.id.main_tab3);
        tabButtons[4] = findViewById(R.id.main_tab4);

        // Assumes all five tab buttons exist in the layout. A missing id leaves a null entry and
        // throws here.
        for (int i = 0; i < TAB_SIZE; i++) {
            tabButtons[i].setOnClickListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TokTokTokApplication.globalUtil.pause(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the stored tab on every resume. setTab first removes the fragment shown, so
        // an add does not stack on top of the previous one.
        setTab(nowTab);
        TokTokTokApplication.globalUtil.resume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab0:
                setTab(0);
                break;
            case R.id.main_tab1:
                setTab(1);
                break;
            case R.id.main_tab2:
                setTab(2);
                break;
            case R.id.main_tab3:
                setTab(3);
                break;
            case R.id.main_tab4:
                setTab(4);
                break;
            default:
                break;
        }
    }

    private void setTab(int tab) {
        // 혹시모를 백 스택의 프래그먼트를 모두 초기화 한다.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        // Each pop runs immediately, so the count read beforehand stays accurate throughout the
        // loop.
        for (int i = 0; i < backStackCount; i++) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        // 탭아이템을 바꾼다.
        for (int i = 0; i < TAB_SIZE; i++) {
            // 탭버튼 선택여부
            if (i == tab) {
                tabButtons[i].setSelected(true);
                // 현재 프래그먼트를 제거하고 선택된 탭의 프래그먼트를 추가함
                // support-v4 r7 throws on removing a fragment from a manager that has none added yet.
                // The one shown is looked up, as a recreated activity gets back its old instance.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
                if (shown != null) {
                    getSupportFragmentManager().beginTransaction().remove(shown).commit();
                }
                // Runs the remove synchronously before the add. This matters when tab equals
                // nowTab, where the same fragment instance is removed and then re-added.
                getSupportFragmentManager().executePendingTransactions();
                getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, tabFragments[tab]).commit();
                getSupportFragmentManager().executePendingTransactions();

            } else {
                tabButtons[i].setSelected(false);
            }
        }
        // Updated only after the swap.
        nowTab = tab;
    }
}
