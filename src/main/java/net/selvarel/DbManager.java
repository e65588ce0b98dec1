/*
 * Owns two lazily opened Database instances: expression at version 3 and main at version 4. Each
 * is created from the application context of the Context given to init, with transactions allowed.
 * init must run before either getter, because context is null until then.
 */
package net.selvarel;

import android.content.Context;

import com.fennotix.MainApp;

public class DbManager implements ComponentModule {

	Context context;
	Database mainDb;

	public static DbManager getInstance() {
		return MainApp.getInstance().getComponent(DbManager.class);
	}

	Database expressionDb;
	/**
	 * Synchronized so that concurrent first calls create one instance. Upgrades do nothing, and a
	 * failure in Database.create is not caught here.
	 */
	public synchronized Database getExpressionDb() {
		if (expressionDb != null) {
			return expressionDb;
		}
		expressionDb = Database.create(context.getApplicationContext(),
				"expression", 3, new Database.DatabaseListener() {
					@Override
					public void onUpgrade(Database database, int oldVersion, int newVersion) {

					}

				});
		expressionDb.setAllowTransaction(true);
		return expressionDb;
	}


	@Override
	public String getName() {
		return "DbMgr";
	}

	// Double-checked lazy creation; returns null if opening the database fails.
	public Database getMainDb() {
		if (mainDb != null) {
			return mainDb;
		}
		synchronized (this) {
			try {
				if (mainDb != null) {
					return mainDb;
				}
				final Database db = Database.create(
						context.getApplicationContext(), "main", 4,
						new Database.DatabaseListener() {

							@Override
							public void onUpgrade(Database database, int oldVersion, int newVersion) {
								SkinPackageHandMakeRecord.upgradeTable(database,
										oldVersion, newVersion);
							}

						});
				db.setAllowTransaction(true);
				db.setDebug(false);
				// Assigned only after setup finishes. If creation fails, mainDb stays null, so a
				// later call tries again.
				mainDb = db;
			} catch (Exception e) {
				return null;
			}
			return mainDb;
		}
	}

	@Override
	public void init(Context context) {
		this.context = context;
	}


}
