/*
 * Keeps wellness recommendations in the local content provider in step with the server and sends
 * the user's feedback on them back. During a sync, performSync first pushes rows whose dirty flag
 * is set, then, unless only user data is wanted, replaces the whole table with the server's list.
 * Both steps add ContentProviderOperations to a batch that the caller applies, while
 * refreshRecommendations builds and applies its own batch. submitRecommendationFeedback writes
 * feedback locally with the dirty flag set and then asks for a manual sync, which makes the next
 * pass upload it.
 */
package com.torsalia.controller;

import android.accounts.Account;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.torsalia.common.model.Feature;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.model.WellnessRecommendation;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.provider.TorsaliaContract.Recommendations;
import com.torsalia.sync.SyncAdapter;
import com.torsalia.util.DBUtils;

import java.util.ArrayList;
import java.util.List;

import static android.content.ContentProviderOperation.newDelete;
import static android.content.ContentProviderOperation.newInsert;

public class WellnessController extends BaseController
{
    public WellnessController( final Context context )
    {
        super( context );
    }

    @Override
    public void performSync( final List<ContentProviderOperation> operations,
            final boolean userDataOnly, final Account account, final boolean notify )
    {
        // Nothing is read or written for accounts without the recommendations feature. Feedback
        // goes up before the fetch, so the server has it before its list is read.
        if( AuthUtils.hasFeature( mContext, account, Feature.RECOMMENDATIONS ) )
        {
            syncRecommendations( operations );
            if( !userDataOnly )
            {
                fetchRecommendations( operations );
            }
        }
    }

    private void syncRecommendations( final List<ContentProviderOperation> operations )
    {
        // The flag is written as the string "1" in submitRecommendationFeedback, which this
        // selection matches.
        final Cursor dirtyCursor = mContext.getContentResolver()
                .query( Recommendations.CONTENT_URI, RecommendationsQuery.PROJECTION,
                        "dirty_flag=?", new String[]{ "1" }, null );
        while( dirtyCursor.moveToNext() )
        {
            final String recommendationId = dirtyCursor.getString( RecommendationsQuery.ID );
            final String feedback = dirtyCursor.getString( RecommendationsQuery.FEEDBACK );
            try
            {
                mTorsaliaApi
                        .submitRecommendationFeedback( recommendationId, feedback ).toBlocking()
                        .first();
            }
            catch( final Exception e )
            {
                // The row keeps its dirty flag, so it is sent again on the next sync.
                Crashlytics.logException( e );
                continue;
            }

            // The selection also matches the submitted feedback. If the user changes it again
            // before the batch runs, the row stays dirty and the new value goes up on the next
            // sync.
            operations.add( ContentProviderOperation
                    .newUpdate( TorsaliaContract.silenceUri( Recommendations.CONTENT_URI ) )
                    .withSelection(
                            "recommendation_id=? AND feedback=?",
                            new String[]{ recommendationId, feedback } )
                    .withValue( "dirty_flag", 0 ).build() );
        }
        dirtyCursor.close();
    }

    /**
     * Runs the same push-then-replace steps as a full sync, but without the feature check, and
     * applies the batch at once. The blocking API calls mean it must run off the main thread.
     */
    public void refreshRecommendations()
    {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        syncRecommendations( operations );
        fetchRecommendations( operations );
        DBUtils.applyBatch( mContext, operations );
    }

    private void fetchRecommendations( final List<ContentProviderOperation> batch )
    {
        // This call is not caught, so a failure escapes to the caller before anything is added to
        // the batch.
        final WellnessRecommendation[] recommendations = mTorsaliaApi
                .getRecommendations().toBlocking().first();

        // The delete-all is queued before the null check, so a null or empty response leaves the
        // table empty once the batch is applied.
        batch.add( newDelete( Recommendations.CONTENT_URI ).build() );
        if( recommendations == null )
        {
            return;
        }

        for( final WellnessRecommendation recommendation : recommendations )
        {
            batch.add( newInsert( Recommendations.CONTENT_URI ).withValues(
                    recommendation.toContentValues() ).build() );
        }
    }

    public void submitRecommendationFeedback( final String recommendationId,
            final String feedback )
    {
        // The AsyncQueryHandler runs the update off the calling thread. The sync is requested only
        // from its completion callback, so it sees the dirty row.
        final Uri recommendationUri = TorsaliaContract.silenceUri( Recommendations
                .buildRecommendationUri( recommendationId ) );
        final ContentValues values = new ContentValues();
        values.put( "feedback", feedback );
        values.put( "dirty_flag", "1" );
        final AsyncQueryHandler queryHandler = new AsyncQueryHandler(
                mContext.getContentResolver() )
        {
            @Override
            protected void onUpdateComplete( final int token, final Object cookie,
                    final int result )
            {
                SyncAdapter.requestManualSync( AuthUtils.getActiveAccount( mContext ), true );
            }
        };
        queryHandler.startUpdate( -1, null, recommendationUri, values, null, null );
    }

    @Override
    public Uri getObservableUri()
    {
        return null;
    }

    public interface RecommendationsQuery
    {
        String[] PROJECTION = { "recommendation_id",
                "feedback" };

        /**
         * ID and FEEDBACK are column indexes into PROJECTION and must follow its order.
         */
        int ID = 0;
        int FEEDBACK = 1;
    }
}
