/*
 * SQLite store for a local cart with one row per store id, store-goods id and option-id string,
 * holding name, price, spec name and count. Lookups and saves match on that three-part key. A save
 * updates a matching row and inserts only when nothing matched, so repeated saves do not create
 * duplicates. Each method opens the database and closes it before returning.
 */
package dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.GoodsInfo;

/**
 * 本地购物车：每个商品按规格组合一行，记数量
 */
public class GoodsCartDao extends SQLiteOpenHelper {

	public GoodsCartDao(Context context) {
		// Version 1 with an empty onUpgrade, so any version change leaves the table as it is.
		super(context, "goodscart.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table goodscart(storeid text, storegoodsid text, optionids text, goodsname text, goodsprice text, specname text, count integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public GoodsInfo findGoods(String storeId, String storeGoodsId, String optionIds) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(
				"select goodsname, goodsprice, specname, count from goodscart where storeid=? and storegoodsid=? and optionids=?",
				new String[] { storeId, storeGoodsId, optionIds });
		GoodsInfo goods = null;
		// If no row matches, null is returned rather than an empty GoodsInfo, and callers must
		// allow for that.
		if (c.moveToFirst()) {
			goods = new GoodsInfo();
			goods.storeId = storeId;
			goods.storeGoodsId = storeGoodsId;
			goods.optionIds = optionIds;
			goods.goodsName = c.getString(0);
			goods.goodsPrice = c.getString(1);
			goods.specName = c.getString(2);
			goods.setCount(c.getInt(3));
		}
		c.close();
		db.close();
		return goods;
	}

	public void saveGoods(Context context, GoodsInfo goods) {
		ContentValues values = new ContentValues();
		values.put("storeid", goods.storeId);
		values.put("storegoodsid", goods.storeGoodsId);
		values.put("optionids", goods.optionIds);
		values.put("goodsname", goods.goodsName);
		values.put("goodsprice", goods.goodsPrice);
		values.put("specname", goods.specName);
		values.put("count", goods.getCount());
		SQLiteDatabase db = getWritableDatabase();
		// update returns how many rows changed; 0 means this store, goods and option combination
		// is new (for example the first add of a spec), so the row is inserted.
		if (db.update("goodscart", values, "storeid=? and storegoodsid=? and optionids=?",
				new String[] { goods.storeId, goods.storeGoodsId, goods.optionIds }) == 0) {
			db.insert("goodscart", null, values);
		}
		db.close();
	}

	public void deleteGoods(String storeId, String storeGoodsId) {
		SQLiteDatabase db = getWritableDatabase();
		// The match leaves out optionids, so every option combination of that goods in that store
		// is removed together.
		db.delete("goodscart", "storeid=? and storegoodsid=?", new String[] { storeId, storeGoodsId });
		db.close();
	}
}
