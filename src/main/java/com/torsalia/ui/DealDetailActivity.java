/*
 * Single-pane activity hosting DealDetailFragment, with up navigation enabled after the base
 * onCreate.
 */
package com.torsalia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class DealDetailActivity extends SimpleSinglePaneActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setUpEnabled(true);
   }

   @Override
   protected Fragment onCreatePane() {
      return new DealDetailFragment();
   }
}
