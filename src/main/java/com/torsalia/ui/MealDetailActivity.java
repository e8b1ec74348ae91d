/*
 * Shows a single meal by putting a MealDetailFragment in the single pane, after rewriting incoming
 * web or "torsalia" recipe links into the meal content URI. buildMealShareUri makes the web form
 * of the link, which this rewrite maps back to the content URI.
 */
package com.torsalia.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.torsalia.provider.TorsaliaContract;

public class MealDetailActivity extends SimpleSinglePaneActivity {

    public static final Uri MEAL_DETAIL_URI = Uri.parse("https://recipes-app.example/recipes/");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the base setup and the pane see the rewritten intent.
        tryTranslateIntent(this);

        super.onCreate(savedInstanceState);
        setTitle("");
        setUpEnabled(true);
    }

    @Override
    protected Fragment onCreatePane() {
        return new MealDetailFragment();
    }

    /**
     * Gives the path /recipes/<mealId>, the form the rewrite below recognises.
     */
    public static Uri buildMealShareUri(String mealId) {
        return MEAL_DETAIL_URI.buildUpon().appendPath(mealId).build();
    }

    // Rewrites web and app-scheme recipe links into the meal content URI.
    private static void tryTranslateIntent(Activity activity) {
        Intent intent = activity.getIntent();

        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            return;
        }

        String path = uri.getPath();

        if ((MEAL_DETAIL_URI.getScheme().equals(uri.getScheme()) || "torsalia".equals(uri.getScheme())) &&
                path.startsWith(MEAL_DETAIL_URI.getPath())) {

            // Segment 0 is "recipes" and segment 1 is the meal id. The decoded query is passed to
            // query(), and the builder encodes it again.
            String id = uri.getPathSegments().get(1);
            uri = TorsaliaContract.Meals.buildMealUri(id)
                    .buildUpon()
                    .query(uri.getQuery())
                    .build();
            activity.setIntent(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
