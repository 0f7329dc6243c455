/*
 * Robolectric test of the call-me screen: it checks the region list loaded from the backend and
 * the sellers shown for a chosen region. It also checks that the chosen region is saved when the
 * screen is destroyed and restored by the next instance.
 */
package com.beltetra.multicall;

import static org.junit.Assert.assertEquals;

import com.beltetra.multicall.entity.OurInfoItem;
import com.beltetra.multicall.global.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppRunner.class)
public class CallMeTest extends AppTest {

    @Test
    public void regionsSellersAndRememberedRegion() throws Exception {
        ActivityController<CallMeActivity> controller = Robolectric.buildActivity(CallMeActivity.class).setup();
        CallMeActivity callMe = controller.get();
        // Three entries: the placeholder string at position 0 and the regions from the backend.
        waitUntil(() -> callMe.spinner_region.getCount() == 3);
        assertEquals(callMe.getString(R.string.请选择), callMe.spinner_region.getItemAtPosition(0));
        callMe.spinner_region.setSelection(2);
        waitUntil(() -> callMe.sellerList.size() == 1);
        OurInfoItem seller = callMe.sellerList.get(0);
        assertEquals("Germany", seller.getCountry());
        assertEquals(1, callMe.list_callme.getAdapter().getCount());
        controller.pause().stop().destroy();
        // Destroying the screen stores the selected position 2 as the region id.
        assertEquals(2, MySharedPreference.getRegionID(app));

        CallMeActivity again = Robolectric.buildActivity(CallMeActivity.class).setup().get();
        waitUntil(() -> again.spinner_region.getSelectedItemPosition() == 2 && again.sellerList.size() == 1);
        // Choosing the placeholder again empties the seller list.
        again.spinner_region.setSelection(0);
        settle();
        assertEquals(0, again.sellerList.size());
    }
}
