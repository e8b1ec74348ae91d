/*
 * Publishes Logger events to an Amazon Kinesis stream by serializing each event to JSON and saving
 * it into a KinesisRecorder, which keeps records under the given local directory before uploading
 * them. submit() passes each event to an AsyncTask that saves the record and then tries to upload
 * every pending record. flush() only uploads, on a new thread. Both paths catch and log every
 * exception, so a failed save or upload never reaches the caller.
 */
package com.torsalia.common.log;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;

import java.io.File;

public class KinesisLogPublisher implements Logger.LogPublisher
{
    private static final String TAG = KinesisLogPublisher.class.getSimpleName();

    /**
     * A default Gson leaves out transient fields, such as the Event's handler and callback, and it
     * also leaves out null fields, so unset event properties are absent from the JSON.
     */
    protected static final Gson sGson = new Gson();

    private final KinesisRecorder mKinesisRecorder;
    private final String mStream;

    public KinesisLogPublisher(final File dir,
                               final String region,
                               final String accessKey,
                               final String secretKey,
                               final String stream)
    {
        // The credentials provider always returns the same fixed keys. The region argument is a
        // region name string that Regions.fromName resolves.
        this.mKinesisRecorder = new KinesisRecorder(dir, Regions.fromName(region), new BasicAWSCredentialsProvider(accessKey, secretKey));
        this.mStream = stream;
    }

    @Override
    public void submit(final Logger.Event event)
    {
        // AsyncTask.execute runs tasks one after another on a shared background executor, so
        // events are saved in the order they were submitted, off the caller's thread.
        new LogTask().execute(event);
    }

    @Override
    public void flush()
    {
        // The upload is network work, so it runs on a new plain thread. It can overlap with a
        // LogTask that is uploading at the same time.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    mKinesisRecorder.submitAllRecords();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Error flushing records to kinesis", e);
                }
            }
        }).start();
    }

    private class LogTask extends AsyncTask<Logger.Event, Void, Void>
    {
        @Override
        protected Void doInBackground(Logger.Event... params)
        {
            for (Logger.Event event : params)
            {
                try
                {
                    mKinesisRecorder.saveRecord(sGson.toJson(event).getBytes(), mStream);
                    // Each event triggers an upload of all pending records, so every submit costs
                    // one network attempt.
                    mKinesisRecorder.submitAllRecords();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Error saving record to kinesis", e);
                }
            }
            return null;
        }
    }

    private class BasicAWSCredentialsProvider implements AWSCredentialsProvider
    {
        private String mAccessKey;
        private String mSecretKey;

        public BasicAWSCredentialsProvider(final String accessKey, final String secretKey)
        {
            this.mAccessKey = accessKey;
            this.mSecretKey = secretKey;
        }

        @Override
        public AWSCredentials getCredentials()
        {
            return new BasicAWSCredentials(mAccessKey, mSecretKey);
        }

        /**
         * This does nothing because the keys are fixed and there is nothing to reload.
         */
        @Override
        public void refresh()
        {
        }
    }
}
