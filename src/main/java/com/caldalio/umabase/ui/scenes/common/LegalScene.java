/*
 * Shows the legal menu. General terms always appear; privacy policy and particular terms appear
 * only when the controller has their URLs. A delete-account link appears only when app
 * customization enables it and a user is logged in. Clicks dispatch on the entry id rather than
 * the list position, so a missing optional entry does not shift the others, and back and
 * navigate-up share _goBack.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.SimpleMenuEntryListAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.SimpleMenuEntry;

import java.util.ArrayList;

public class LegalScene extends Scene implements IBackCapableScene, INavigateUpCapableScene, View.OnClickListener, AdapterView.OnItemClickListener {

   // SUBITEMS
   private static final int ITEM_GENERALTOS		= 1;
   /**
    * Entry ids given to SimpleMenuEntry and matched in onItemClick against the clicked row's
    * itemId.
    */
   private static final int ITEM_PRIVACYPOLICY	= 2;
   private static final int ITEM_PARTICULARTOS	= 3;

   public LegalScene(final TakseeUIController tuiController)
   {
      super(tuiController, R.layout.scn_legal, R.string.legal_title, 1);

      // Capacity 3 matches the largest possible number of entries.
      final ArrayList<SimpleMenuEntry> items = new ArrayList<SimpleMenuEntry>(3);
      items.add(new SimpleMenuEntry(ITEM_GENERALTOS,      R.drawable.ic_tos2, R.string.help_tos, true));
      if (tuiController.hasPrivacyPolicyURL())   items.add(new SimpleMenuEntry(ITEM_PRIVACYPOLICY,     R.drawable.ic_tos2, R.string.help_privacy, true));
      if (tuiController.hasParticularTermsURL()) items.add(new SimpleMenuEntry(ITEM_PARTICULARTOS,     R.drawable.ic_tos2, R.string.help_particulartos, true));

      // ADAPTER
      final SimpleMenuEntryListAdapter listAdapter = new SimpleMenuEntryListAdapter(tuiController.getContext(), items);
      final ListView list = (ListView) findViewById(R.id.legal_list);
      list.setOnItemClickListener(this);
      list.setAdapter(listAdapter);

      TextView txtDeleteAccount = (TextView) findViewById(R.id.legal_txt_deleteaccount);
      // Otherwise the link is GONE and gets no listener, so onClick only sees it when it is
      // enabled.
      if (tuiController.getAppCustomization().isEnableDeleteAccount() && tuiController.isUserLoggedIn())
         txtDeleteAccount.setOnClickListener(this);
      else txtDeleteAccount.setVisibility(View.GONE);
   }

   @Override
   public void onNavigateUp() { _goBack(); }

   @Override
   public boolean onBack() { _goBack(); return true; }

   private void _goBack() {
	   // With no positive previous state id there is nothing to return to, so it goes home
	   // instead.
	   if (tuiController.getPrevStateId() <= 0) tuiController.getNavigationController().gotoHome(true);
	   else tuiController.backToPrevState();
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int idx, long itemId) {
	   // An id that matches no entry is ignored.
	   switch((int) itemId) {
	   	case ITEM_GENERALTOS 		: tuiController.showTOS(); break;
	   	case ITEM_PRIVACYPOLICY 	: tuiController.showPrivacyPolicy(); break;
	   	case ITEM_PARTICULARTOS 	: tuiController.showParticularTOS(); break;
	   }
   }

   @Override
   public void onClick(View v) {
      if (v.getId() == R.id.legal_txt_deleteaccount) {
         tuiController.getNavigationController().gotoDeleteAccountInfo();
      }
   }
}
