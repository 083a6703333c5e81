/*
 * Installs the default customization in a static initializer, which runs once, before the first
 * instance and its BaseActivity constructor.
 */
package com.caldalio.umabase.activities;

import com.caldalio.umabase.customization.AppCustomization;
import com.caldalio.umabase.customization.DefaultAppCustomization;

public class MainActivity extends BaseActivity {
    static {
        AppCustomization.set(new DefaultAppCustomization());
    }

    public MainActivity() {
        super();
    }
}
