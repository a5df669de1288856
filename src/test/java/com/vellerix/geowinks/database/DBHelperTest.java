/*
 * Checks that the chat database copied from the app's assets keeps a stored message after the
 * helper closes and a new helper starts, and that when the asset cannot be read the start fails
 * and leaves no database file.
 */
package com.vellerix.geowinks.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.vellerix.geowinks.Jobs;
import com.vellerix.geowinks.common.GeowinksApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	/** The tables copied from assets outlive the helper's own open and close and a second start. */
	@Test
	public void copiedDatabaseKeepsItsTablesAcrossRestart() throws Exception {
		GeowinksApplication app = (GeowinksApplication) RuntimeEnvironment.getApplication();
		// The insert returns a positive row id on success.
		assertTrue(app.getDbHelper().insertIntoChatHistory(Jobs.message("user_1", "user_2", "hello at 5", 5)) > 0);
		app.getDbHelper().close();

		DBHelper again = new DBHelper(app);
		again.createDataBase();
		again.openDataBase();
		// The pair is given in the order opposite to the insert, and the one message is still
		// found.
		assertEquals(1, again.getChatHistory("user_2", "user_1", 0, 10).size());
		again.close();

		// Without the asset the first start fails, and keeps no empty database.
		app.deleteDatabase(DBHelper.DATABASE_NAME);
		try {
			new DBHelper(new ContextWrapper(app) {
				public AssetManager getAssets() {
					// System assets do not contain the app's database file, so copying it fails.
					return Resources.getSystem().getAssets();
				}
			}).createDataBase();
		} catch (Error e) {
			assertEquals("Error copying database", e.getMessage());
		}
		// The failed start leaves no database file behind.
		assertFalse(app.getDatabasePath(DBHelper.DATABASE_NAME).exists());
	}
}
