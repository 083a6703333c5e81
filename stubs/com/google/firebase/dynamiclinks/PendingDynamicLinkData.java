// Stand-in for com.google.firebase.dynamiclinks.PendingDynamicLinkData of Firebase Dynamic Links
// (not served): the deep link that a dynamic link carried.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
