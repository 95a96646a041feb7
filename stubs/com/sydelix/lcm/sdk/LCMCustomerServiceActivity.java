// Stand-in for the LCM platform's customer-service screen: it hosts the chat on the server the
// manifest's lcm.cs.domain names. Back closes it, and the screen that opened it is shown again.
package com.sydelix.lcm.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.sydelix.lcm.customerserviceprovider.views.LcmChatFragment;
import com.sydelix.lcm.tracking.lib.utils.SystemUtils;

public class LCMCustomerServiceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String domain = SystemUtils.getMetadataKey(this, "lcm.cs.domain");
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, LcmChatFragment.newInstance(domain)).commit();
        }
    }
}
