package com.dravibex.iwop.media;

import com.dravibex.iwop.host.AppHost;
import com.dravibex.iwop.host.RecordingWebViewShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        long t0 = System.currentTimeMillis();
        AppHost h = new AppHost().launch();
        h.waitMs(1500);
        h.tap("tv_agree");
        h.waitMs(1500);
        h.type("edt_user_name", "zhangsan").type("edt_user_pwd", "123456").tap("btn_account_login");
        h.waitMs(2000);
        System.out.println("T login " + (System.currentTimeMillis() - t0));
        System.out.println(h.screen());
        h.dialog(2); h.dialog(2);
        h.item("flex_apps", 0);
        h.waitMs(1500);
        System.out.println("T page " + (System.currentTimeMillis() - t0));
        System.out.println(h.news());
        String[] cmds = System.getProperty("cmds", "").split(";;");
        for (String c : cmds) {
            if (c.isEmpty()) continue;
            String[] w = c.split(" ", 2);
            System.out.println("> " + c);
            if (w[0].equals("wait")) h.waitMs(Long.parseLong(w[1]));
            else if (w[0].equals("tap")) h.tap(w[1]);
            else if (w[0].equals("back")) h.back();
            else if (w[0].equals("dialog")) h.dialog(Integer.parseInt(w[1]));
            else if (w[0].equals("item")) h.item(w[1].split(" ")[0], Integer.parseInt(w[1].split(" ")[1]));
            else if (w[0].equals("screen")) { System.out.println(h.screen()); continue; }
            else h.js(w[0], w.length > 1 ? w[1] : "{}");
            System.out.println("top: " + h.top());
            System.out.println(h.news());
        }
    }
}
