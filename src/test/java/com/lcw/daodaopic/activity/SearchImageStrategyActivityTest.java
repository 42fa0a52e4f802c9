package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchImageStrategyActivityTest {

    private static SearchImageStrategyActivity open() {
        return AppFlow.launch(AppFlow.openTool(AppFlow.main(), "7-5"));
    }

    @Test
    public void sogouAsksForSignInThenOpensSogouInTheWebPage() {
        SearchImageStrategyActivity screen = open();
        screen.findViewById(R.id.search_source_sogou).performClick();
        assertEquals(LoginActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());

        AppFlow.signIn();
        screen.findViewById(R.id.search_source_sogou).performClick();
        Intent web = AppFlow.next(screen);
        assertEquals(SearchImageWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://pic.sogou.com/", web.getStringExtra("WEB_URL"));
    }

    @Test
    public void searchingByAPictureIsForMembers() {
        SearchImageStrategyActivity screen = open();
        AppFlow.signIn();
        screen.findViewById(R.id.search_source_baidu_fast).performClick();
        assertEquals(OpenVipActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
        assertEquals(screen.getString(R.string.vip_only), AppFlow.toast());
    }
}
