package com.caldalio.umabase;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RootLayoutTest {
    @Test
    public void rootLayoutInflatesFromTheAaptTable() {
        ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(ctx).inflate(R.layout.root, null);
        assertNotNull(((DrawerLayout) root).findViewById(R.id.root_frameLayout));
        assertNotNull(root.findViewById(R.id.root_navdrawer_txt_header));
    }
}
