package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Stand-in for the AWS Kinesis recorder: records wait in <dir>/records/<stream> and
 * submitAllRecords appends them to the local stream file <dir>/streams/<stream>.log, one line
 * each, deleting what was delivered.
 */
public class KinesisRecorder {

    private final File mRecordsDir;
    private final File mStreamsDir;

    // Region and credentials address the remote service, which the local stream does not use.
    public KinesisRecorder(File dir, Regions region, AWSCredentialsProvider credentialsProvider) {
        mRecordsDir = new File(dir, "records");
        mStreamsDir = new File(dir, "streams");
    }

    public synchronized void saveRecord(byte[] data, String streamName) {
        mRecordsDir.mkdirs();
        try {
            // Records of a stream are kept one a line.
            byte[] line = Arrays.copyOf(data, data.length + 1);
            line[data.length] = '\n';
            append(new File(mRecordsDir, streamName), line);
        } catch (IOException e) {
            throw new RuntimeException("Error saving record", e);
        }
    }

    /**
     * Unlike the SDK, which sends saved records to Kinesis over the network, this only moves them
     * into the local stream files.
     */
    public synchronized void submitAllRecords() {
        File[] pending = mRecordsDir.listFiles();
        if (pending == null) {
            return;
        }
        mStreamsDir.mkdirs();
        try {
            for (File records : pending) {
                append(new File(mStreamsDir, records.getName() + ".log"), read(records));
                records.delete();
            }
        } catch (IOException e) {
            throw new RuntimeException("Error submitting records", e);
        }
    }

    private static void append(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
        }
    }

    private static byte[] read(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        return out.toByteArray();
    }
}
