package com.dalvivo.GOOSEE.splash;

import android.content.Intent;

import com.dalvivo.GOOSEE.AppTestCase;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LaunchTest extends AppTestCase {

    @Test
    public void withNoShopTheShopListOpens() {
        launch(SplashActivity.class, new Intent());
        assertEquals(ShopListActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void withAStoredShopItsTopScreenOpens() {
        chooseShop("1001");
        launch(SplashActivity.class, new Intent());
        Intent top = waitForStarted();
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
    }
}
