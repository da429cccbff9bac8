/*
 * Sends an API change in one of two ways: at once through the Volley queue from start, or later as
 * a job whose onRunJob rebuilds the request from serialized extras. Both ways lead into answered,
 * which parses the body, sets result and data, calls the onSuccess hooks and posts the task on the
 * global bus; failed posts it with FAILURE instead. Subclasses either pass a builder with
 * setRequestBuilder or override request, and keep any state a rerun needs in String fields marked
 * @Powder.
 */
package com.cybetor.obvitro.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cybetor.obvitro.App;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.PersistentRequest;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.storage.Storage;
import com.obvitro.util.Powder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A change sent to the API in the background. {@link #start(Context)} runs {@link #onStart()} (the
 * local change), sends {@link #request()} through App.queue, then runs {@link #onPostStart()} when
 * the flag of that name is set. The answer reaches {@link #onSuccess(PersistentRequest, Object)} and
 * {@link #onSuccess()}; then the task, with its {@link #result} and {@link #data}, is posted on the
 * global bus. When the API can't be reached, the task is scheduled as a job (its class name is the
 * tag, its request and {@link Powder} fields the extras) and runs again once online.
 */
public class ObviTroTask extends Job {

    private static final String EXTRA_REQUEST = "ObviTroTask.request";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * When a subclass sets this, onPostStart runs right after the request is queued, not after it
     * is answered.
     */
    protected boolean onPostStart;
    private RequestBuilder requestBuilder;

    public Job.Result result;
    public Object data;

    public ObviTroTask() {
    }

    public ObviTroTask setRequestBuilder(RequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
        return this;
    }

    protected RequestBuilder request() {
        return requestBuilder;
    }

    public void start() {
        start(App.the());
    }

    public void start(Context context) {
        onStart();
        final RequestBuilder rb = request();
        if (rb != null) {
            // A builder with no tag gets the class's simple name plus ".Tag", for example
            // "FacebookPageTask.Tag".
            if (rb.metaTag() == null) {
                rb.metaTag(getClass().getSimpleName() + ".Tag");
            }
            App.queue.add(new MjolnirRequest<String>(rb, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Wrapping the builder lets answered treat an answer here the same way as one
                    // from a job rerun.
                    PersistentRequest request = new PersistentRequest(rb);
                    try {
                        answered(request, response);
                    } catch (Exception e) {
                        failed();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // No network response and no parse error means the server was never reached,
                    // so a retry job is scheduled; HTTP error answers are not retried. The task is
                    // still posted with FAILURE for this attempt.
                    if (error.networkResponse == null && !(error instanceof com.android.volley.ParseError)) {
                        schedule(rb);
                    }
                    failed();
                }
            }));
        }
        if (onPostStart) {
            onPostStart();
        }
    }

    public void onStart() {
    }

    public void onPostStart() {
    }

    public void onSuccess(PersistentRequest request, Object data) {
    }

    public void onSuccess() {
    }

    /**
     * Commits a transaction of a list on the main thread.
     */
    protected void postTransaction(final Storage.List transaction) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                transaction.commit();
            }
        });
    }

    private void answered(PersistentRequest request, String response) throws Exception {
        request.response = response;
        // A blank body gives a null root; an array or bare value stays the root, but jsonObject is
        // then null.
        Object root = response.trim().length() == 0 ? null : new JSONTokener(response).nextValue();
        request.jsonObject = root instanceof JSONObject ? (JSONObject) root : null;
        // The builder's declutter is applied only to a JSON object; any other root is passed on as
        // it is.
        request.data = request.jsonObject != null && request.requestBuilder.declutter != null
                ? request.requestBuilder.declutter.jsonObject(request.jsonObject) : root;
        data = request.data;
        result = Result.SUCCESS;
        onSuccess(request, data);
        onSuccess();
        App.the().getGlobalBus().post(this);
    }

    private void failed() {
        result = Result.FAILURE;
        App.the().getGlobalBus().post(this);
    }

    private void schedule(RequestBuilder rb) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(rb);
            out.close();
            extras.putString(EXTRA_REQUEST, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            for (Field field : powder()) {
                // The cast requires each @Powder field to hold a String; any other type throws,
                // and the catch below leaves the task unscheduled.
                extras.putString(field.getName(), (String) field.get(this));
            }
        } catch (Exception e) {
            return;
        }
        // Runs between 1 ms and one hour from now, only while connected; enforcing requirements
        // makes the job wait for a network.
        new JobRequest.Builder(getClass().getName())
                .setExtras(extras)
                .setExecutionWindow(1, TimeUnit.HOURS.toMillis(1))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .build()
                .schedule();
    }

    private java.util.List<Field> powder() {
        java.util.List<Field> fields = new java.util.ArrayList<>();
        // Walks from the concrete class up to ObviTroTask, leaving it out, so only subclass fields
        // count; ObviTroTask itself yields an empty list.
        for (Class c = getClass(); c != ObviTroTask.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Powder.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Runs the task again from its job extras, on the job's thread.
     */
    @Override
    protected Result onRunJob(Params params) {
        PersistableBundleCompat extras = params.getExtras();
        try {
            for (Field field : powder()) {
                // A field with no extra is set to null.
                field.set(this, extras.getString(field.getName(), null));
            }
            byte[] request = Base64.decode(extras.getString(EXTRA_REQUEST, ""), Base64.NO_WRAP);
            requestBuilder = (RequestBuilder) new ObjectInputStream(new ByteArrayInputStream(request)).readObject();
        } catch (Exception e) {
            return Result.FAILURE;
        }
        // Calls request() and not the field, so a subclass that overrides it rebuilds the request
        // from its restored @Powder fields.
        final PersistentRequest request = new PersistentRequest(request());
        try {
            request.execute();
        } catch (VolleyError e) {
            // With no network response the job library is asked to reschedule; an HTTP error
            // answer ends the job.
            return e.networkResponse == null ? Result.RESCHEDULE : Result.FAILURE;
        } catch (Exception e) {
            return Result.FAILURE;
        }
        // answered runs on the main thread, so hooks and the bus post run there on both paths;
        // SUCCESS is returned even if answered later fails.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    answered(request, request.response);
                } catch (Exception e) {
                    failed();
                }
            }
        });
        return Result.SUCCESS;
    }
}
