/*
 * Single-pane activity that hosts DashboardFragment and marks the home item in the navigation
 * drawer. Its menu adds a search action that opens MealSearchActivity; other menu items go to the
 * base class. Account changes reach the dashboard through updateDashboard after the base class has
 * handled them.
 */
package com.torsalia.ui;

import android.accounts.Account;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.torsalia.R;

public class DashboardActivity extends SimpleSinglePaneActivity {

   @Override
   protected Fragment onCreatePane() {
      return new DashboardFragment();
   }

   @Override
   protected int getSelectedNavDrawerItem() {
      return R.id.nav_home;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // The base menu is built first, then the dashboard items are added to it.
      super.onCreateOptionsMenu(menu);
      getMenuInflater().inflate(R.menu.dashboard, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean isHandled;
      if (item.getItemId() == R.id.action_search) {
         startActivity(new Intent(this, MealSearchActivity.class));
         isHandled = true;
      } else {
         // Any item other than search is left to the base class.
         isHandled = super.onOptionsItemSelected(item);
      }

      return isHandled;
   }

   @Override
   protected void onAccountStateChanged(Account account) {
      super.onAccountStateChanged(account);

      ((DashboardFragment)getFragment()).updateDashboard(account);
   }
}
