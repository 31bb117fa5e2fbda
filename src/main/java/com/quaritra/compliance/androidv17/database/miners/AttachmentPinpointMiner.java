/*
 * Writes the AttachmentPinpoint section of the sync payload with no rows. It hands the serializer
 * null for the values, so whatever the serializer emits for a null collection is what gets sent.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.database.entities.AttachmentPinpoint;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.Miner;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.io.IOException;

public class AttachmentPinpointMiner extends Miner {
	
	public AttachmentPinpointMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer, bundle);
	}


	/**
	 * Declares only IOException and IllegalAccessException, narrower than the plain Exception that
	 * the other miners' writeData declares.
	 */
	@Override
	public void writeData(final JsonWriter writer, final SyncModule module) throws IOException, IllegalAccessException {
		
		ApplicationSettings.getInstance(CmoApplication.getInstance()).isSyncAllEventActions();
		
		// no pinpoints are sent
		serializer.serialize(writer, null, AttachmentPinpoint.class);

	}
}
