/*
 * Shows one mall category. It reads the category code and name from the intent extras, puts the
 * name in the title bar, and gives the code to the product container before its first refresh.
 */
package com.obnolio.ubaby.activity.userservice;

import android.os.Bundle;

import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.fragments.MemberMallContainer;

public class MembersCategoryActivity extends Main {
    MemberMallContainer mallContainer;
    private String categoryCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryCode = getIntent().getStringExtra("categoryCode");
        setTitleBar(true, getIntent().getStringExtra("categoryName"));
        initMallContainer();

    }

    private void initMallContainer() {
        mallContainer = (MemberMallContainer) findViewById(R.id.mMemberMallContainer);
        // Params are set before refresh so that the very first load already uses this category.
        mallContainer.setRefreshParams(categoryCode);
        mallContainer.refresh();
    }

}
