package com.velbevik.tools;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;

import java.io.File;

/**
 * Uploads files to S3. When the system property backend.url is set, the client talks to that host
 * (path-style, bucket first in the path) instead of Amazon.
 */
public final class S3Uploader {
    private static AmazonS3Client client;
    private static String clientBackend;

    /**
     * Puts the file under bucket/key. Returns null when the upload failed.
     */
    public static PutObjectResult upload(String bucket, String key, File file, ObjectMetadata metadata, Context context) {
        try {
            PutObjectRequest request = new PutObjectRequest(bucket, key, file);
            if (metadata != null) {
                request.setMetadata(metadata);
            }
            return getClient().putObject(request);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return null;
        }
    }

    private static synchronized AmazonS3Client getClient() {
        String backend = System.getProperty("backend.url");
        // built again when backend.url changed (a new local backend)
        if (client == null || !String.valueOf(backend).equals(clientBackend)) {
            client = new AmazonS3Client(new AnonymousAWSCredentials());
            clientBackend = String.valueOf(backend);
            if (backend != null && !backend.isEmpty()) {
                client.setEndpoint(backend);
                client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
        }
        return client;
    }
}
