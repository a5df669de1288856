package com.vellerix.geowinks.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		assertTrue(app.getDbHelper().insertIntoChatHistory(Jobs.message("user_1", "user_2", "hello at 5", 5)) > 0);
		app.getDbHelper().close();

		DBHelper again = new DBHelper(app);
		again.createDataBase();
		again.openDataBase();
		assertEquals(1, again.getChatHistory("user_2", "user_1", 0, 10).size());
		again.close();
	}
}
