package com.alnedex.gzgw.application;

import android.app.Application;
import android.content.SharedPreferences;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Application: starts xUtils and opens the local database (the stored member, addresses, goods,
 * categories and order goods) and the preferences (allPrice, cart_ids, addressId, vat_hash) that
 * the screens share through these two static fields.
 */
public class App extends Application {

    public static DbManager dbManager;
    public static SharedPreferences sp;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("gzgw.db")
                .setDbVersion(1);
        try {
            // If opening the database fails, the error is only printed and dbManager stays null.
            dbManager = x.getDb(daoConfig);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // sp is set after the database attempt, so it is ready even when that attempt fails.
        sp = getSharedPreferences("gzgw", MODE_PRIVATE);
    }
}
