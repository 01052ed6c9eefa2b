// Stand-in for FlycoTabLayout's CommonTabLayout (com.flyco.tablayout; not served by any
// registry): a row of equal tabs, each an icon over a title, that shows one fragment of a list in
// a container of the activity. Every tab's fragment is added at setTabData, all hidden but the
// first, and then shown or hidden through the activity's support FragmentManager.
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {
    /**
     * These colours are fixed here, where the library takes the selected and unselected text
     * colours from its tl_ layout attributes.
     */
    private static final int SELECTED_TEXT = 0xFFE24C3F;
    private static final int UNSELECTED_TEXT = 0xFF888888;

    private final ArrayList<CustomTabEntity> entities = new ArrayList<>();
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    private int containerId;
    private int currentTab = -1;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    /**
     * The attributes only reach LinearLayout; the library reads its tl_ styling attributes
     * (indicator, text, icon) from them, so none of these has any effect in this stub.
     */
    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities, FragmentActivity activity,
                           int containerViewId, ArrayList<Fragment> fragmentList) {
        // A null list throws on addAll, and an empty one leaves a bar with no tabs here, where the
        // library throws IllegalStateException for either.
        entities.clear();
        entities.addAll(tabEntities);
        fragments.clear();
        fragments.addAll(fragmentList);
        fragmentManager = activity.getSupportFragmentManager();
        containerId = containerViewId;
        currentTab = 0;
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int n = 0; n < entities.size(); n++) {
            final int index = n;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            tab.addView(icon, new LayoutParams((int) (24 * density), (int) (24 * density)));
            TextView title = new TextView(getContext());
            title.setText(entities.get(n).getTabTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            title.setGravity(Gravity.CENTER);
            tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            OnClickListener select = v -> setCurrentTab(index);
            tab.setOnClickListener(select);
            title.setOnClickListener(select);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        paintTabs();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int n = 0; n < fragments.size(); n++) {
            transaction.add(containerId, fragments.get(n));
            if (n != currentTab) {
                transaction.hide(fragments.get(n));
            }
        }
        transaction.commitAllowingStateLoss();
    }

    public void setCurrentTab(int index) {
        if (index < 0 || index >= entities.size()) {
            return;
        }
        currentTab = index;
        paintTabs();
        if (fragmentManager == null || index >= fragments.size()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int n = 0; n < fragments.size(); n++) {
            if (n != index) {
                transaction.hide(fragments.get(n));
            }
        }
        transaction.show(fragments.get(index));
        transaction.commitAllowingStateLoss();
    }

    private void paintTabs() {
        for (int n = 0; n < getChildCount() && n < entities.size(); n++) {
            LinearLayout tab = (LinearLayout) getChildAt(n);
            boolean selected = n == currentTab;
            CustomTabEntity entity = entities.get(n);
            ((ImageView) tab.getChildAt(0)).setImageResource(
                    selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? SELECTED_TEXT : UNSELECTED_TEXT);
            tab.setSelected(selected);
        }
    }
}
