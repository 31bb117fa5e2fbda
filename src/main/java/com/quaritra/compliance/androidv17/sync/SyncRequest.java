/*
 * Builds the JSON payload for one sync module, saves it to a file, and posts that file to the
 * server. createAndSendModuleData combines the serialized SyncUpParameters with the worker's
 * module output under two keys, writes the result to the module file, and sends it with the token
 * header. The file stays referenced, so backupModuleFile can copy it after the send.
 */
package com.quaritra.compliance.androidv17.sync;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.dto.SyncUpParameters;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.quaritra.compliance.androidv17.utils.FileType;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public class SyncRequest {
    public static final String TAG = SyncRequest.class.getSimpleName();

    /**
     * Set by each createAndSendModuleData call; backupModuleFile copies whichever file was written
     * last and does nothing before the first call.
     */
    private File moduleFile;

    /**
     * The request is POSTed to "/api/sync/" plus the module's request string, resolved by
     * prepareUrl, and the body streams from the file rather than memory.
     */
    public Response createAndSendModuleData(SyncModule module, Worker worker, SyncUpParameters syncUpParameters) throws Exception {
        moduleFile = createModuleJsonAndWriteToFile(module, worker, syncUpParameters);

        RequestBody body = RequestBody.create(Constants.MEDIATYPE_JSON, moduleFile);
        String urlString = "/api/sync/" + module.getRequestString();
        Request request = new Request.Builder()
                .url(CmoApplication.getInstance().prepareUrl(urlString))
                .addHeader("Token", syncUpParameters.token)
                .addHeader("Content-Type", "application/json")
                .post(body).build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // 3600000 ms is one hour, used for both connecting and reading, so a large module upload
        // does not time out early.
        clientBuilder.connectTimeout(3600000L, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(3600000L, TimeUnit.MILLISECONDS);
        // Runs synchronously on the calling thread; the caller owns the returned Response and must
        // close it.
        Response response = clientBuilder.build().newCall(request).execute();
        return response;
    }


    /**
     * The result is {"SyncParameters": parameters, "ModuleDto": module object}, with Gson writing
     * dates in ISO form.
     */
    private File createModuleJsonAndWriteToFile(SyncModule module, Worker worker, SyncUpParameters syncUpParameters) throws Exception {
        Gson gson = new CMOGsonBuilder()
                .setDateType(CMOGsonBuilder.DateSerializerTypes.ISO)
                .build();
        JsonObject gsonOutput = new JsonObject();
        gsonOutput.add("SyncParameters", gson.toJsonTree(syncUpParameters, SyncUpParameters.class));
        StringWriter strWriter = new StringWriter(1024);
        JsonWriter writer = new JsonWriter(strWriter);
        // The worker writes through Android's JsonWriter into a string, which is then reparsed
        // into a Gson tree so it can be nested under ModuleDto.
        writeTransferObjects(writer, module, worker);
        gsonOutput.add("ModuleDto", new JsonParser().parse(strWriter.toString()));
        File jsonFileForModule = Synchronizer.createModuleFile(module, FileType.TEXT);
        // Same path as the file Synchronizer created; the whole payload is printed into it.
        File fileForRegularSync = new File(jsonFileForModule.getPath());
        PrintWriter out = new PrintWriter(fileForRegularSync);
        out.print(gson.toJson(gsonOutput));
        out.close();
        return fileForRegularSync;
    }

    /**
     * With no worker, ModuleDto becomes an empty object {}.
     */
    private void writeTransferObjects(JsonWriter writer, SyncModule module, Worker worker) throws Exception {
        writer.beginObject();
        if (worker != null) {
            worker.writeData(writer, module);
        }
        writer.endObject();
    }

    public void backupModuleFile() {
        if (moduleFile != null && moduleFile.exists()) {
            // The backup sits beside the module file, with "--", a timestamp and ".backup"
            // appended. Month, day and hour are unpadded, while minutes and seconds always have
            // two digits.
            String backupFileName = moduleFile.getPath() + getBackupFilePostfix();
            File backup = new File(backupFileName);
            try {
                Files.copy(moduleFile, backup);
            } catch (IOException e) {
                // A failed copy is only logged, so the sync flow carries on without a backup.
                Timber.e("cannot save backup file for module", e);
            }
        }
    }

    private String getBackupFilePostfix() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-M-d-H-mm-ss", Locale.US);
        return "--" + dateFormat.format(new Date()) + ".backup";
    }


}
