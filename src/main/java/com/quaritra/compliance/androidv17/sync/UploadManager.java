/*
 * Uploads device-side attachment files to the server and stores the returned server path on each
 * entity. uploadAttachableFiles walks the collection and calls uploadFile only for entities whose
 * server path is empty or "signature". It persists each updated entity through a DAO and returns
 * the entities it keeps. uploadFile sends a multipart POST with type, folder and token headers,
 * and returns the trimmed, unquoted response body on HTTP 200, or null otherwise.
 */
package com.quaritra.compliance.androidv17.sync;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.utils.Attachable;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import timber.log.Timber;

public class UploadManager
{
    public static final String TAG = UploadManager.class.getSimpleName();

	/**
	 * A null collection gives an empty result. An entity with no local path gets an empty server
	 * path and is kept without being saved. A local path whose file is missing drops the entity.
	 * An entity that already has a real server path is kept without an upload. A failed upload is
	 * logged and the entity dropped. An IOException from uploadFile aborts the whole loop.
	 */
	public static <T extends Attachable> Collection<T> uploadAttachableFiles(Collection<T> attachableFiles, Class<T> clazz, int attachmentFolderType) throws IOException
	{
		Collection<T> opResult = new ArrayList<T>();
		
		if (attachableFiles != null) {
			for (T file : attachableFiles) {
				if (Strings.isNullOrEmpty(file.getLocalPath())) {
					// no local file: clear the server path
					file.setServerPath("");
					opResult.add(file);
				} else {
					File phoneFile = new File(file.getLocalPath());
					if (phoneFile.exists()) {
						if (Strings.isNullOrEmpty(file.getServerPath()) || file.getServerPath().equals("signature")) {
                            String serverPath = uploadFile(phoneFile, file.getAttachmentType(), attachmentFolderType);
                            boolean success = (serverPath != null && !serverPath.isEmpty());
                            if (success) {
                                // The regex matches two backslashes and the replacement is one
                                // literal backslash, so a returned path like a\\b is stored as
                                // a\b.
                                file.setServerPath(serverPath.replaceAll("\\\\\\\\", "\\\\"));

                                // A DAO is built for each uploaded entity from its runtime class.
                                // SQLException becomes IllegalStateException, which aborts the
                                // loop.
                                CMOBaseDaoImpl<T, Integer> dao = null;
                                try {
                                    dao = new CMOBaseDaoImpl<T, Integer>(HelperFactory.getHelper().getConnectionSource(),
                                            (Class<T>) file.getClass(), false);
                                } catch (SQLException e) {
                                    Timber.e("cannot get DAO ", e);
                                    throw new IllegalStateException("cannot get DAO", e);
                                }

                                dao.update(file);
                            } else {
                                Timber.e("unfortunately couln't upload attachment " + file.getLocalPath());
                                continue;
                            }
                        }
						opResult.add(file);
					}
				}
			}
		}
		
		return opResult;
	}
	
	/**
	 * Returns null for any non-200 status, and the caller treats null or empty as a failed upload.
	 */
	private static String uploadFile(File file, int attachmentType, int attachmentFolderType) throws IOException
	{
		String result = null;
		
		MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
		entityBuilder.addPart("attachment", new FileBody(file));
		
		String uploadUrl = CmoApplication.getInstance().prepareUrl("/api/sync/files/upload");
		
		HttpPost request = new HttpPost(uploadUrl);
		request.addHeader("AttachmentType", Integer.toString(attachmentType));
		request.addHeader("AttachmentFolderType", Integer.toString(attachmentFolderType));
		request.addHeader("Token", CmoApplication.getSettings().getServerAccessToken());
		request.setEntity(entityBuilder.build());
		
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(request);
		int statusCode = response.getStatusLine().getStatusCode();
		// For example, a body of "files/a.png" with quotes and a trailing newline is trimmed and
		// unquoted to files/a.png.
		if (statusCode == HttpStatus.SC_OK) {
			// the response body is the file's path in remote storage
			result = EntityUtils.toString(response.getEntity());
			Timber.i("successfully uploaded file " + file.getName() + " to " + result);
			result = result.trim();
			// trim starting " character, if exists
			if (result.startsWith("\"")) {
				result = result.substring(1);
			}
			// trim ending " character, if exists
			if (result.endsWith("\"")) {
				result = result.substring(0, result.length() - 1);
			}
		}
		// Not reached if execute throws, because the IOException propagates before this line.
		client.getConnectionManager().shutdown();
		
		return result;
	}
}
