/*
 * Builds a map from cell id to the set of aloIds whose cell file marks that id for a given LAC.
 * getCellIdsForLac lists the database folder through CellDbFileFilter, which also deletes stale
 * files, then opens, reads and closes each file in turn. Each instance holds one file path and
 * handle and lives only for a single read.
 */
package com.cynomex.push;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynomex.toast.AdLog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Reads per-aloId cell files named "alo_cell_push_cynomex_" followed by the aloId. Instances are
 * created only inside this class.
 */
class CellPushDatabase {
	
	public static final Object LOCK = new Object();
	
	private String path;
	
	private SQLiteDatabase db = null;
	
    private CellPushDatabase(Context context, String aloId) {
        path = context.getDatabasePath("alo_cell_push_cynomex_" + aloId).getAbsolutePath();
    }
    
    private static final FileFilter FILE_FILTER = new CellDbFileFilter();
	
    public static HashMap getCellIdsForLac(Context context, int lacId) {
		// Only the parent folder of this path is used, to locate the app's database directory.
		File file = context.getDatabasePath("d");
		File dir = file.getParentFile();
		File[] cellDbFiles = dir.listFiles(FILE_FILTER);
		
		HashMap<Integer, HashSet> aloIdsByCellId = new HashMap<Integer, HashSet>();
		// Before any database is made the folder may be missing, and there is nothing to list.
		if (cellDbFiles == null) {
			return aloIdsByCellId;
		}
		
		for (File cellDbFile : cellDbFiles) {
			String fileName = cellDbFile.getName();
			// The filter guarantees the prefix, so the split yields an empty string and then the
			// aloId: "alo_cell_push_cynomex_42" gives "42".
			String aloId = fileName.split("alo_cell_push_cynomex_")[1];
			
			CellPushDatabase cells = new CellPushDatabase(context, aloId);
			cells.open();
			ArrayList<Integer> cidList = cells.getCellIds(lacId);
			cells.close();
			
			for (Integer cid : cidList) {
				addAloId(aloIdsByCellId, cid.intValue(), aloId);
			}
		}
		
		return aloIdsByCellId;
	}
    
	public static void deleteCellDb(Context context, String aloId) {
		File file = context.getDatabasePath("alo_cell_push_cynomex_" + aloId);
		file.delete();
	}
    
    private CellPushDatabase open() {
        db = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return this;
    }
    
    private void close() {
        db.close();
    }
    
    /**
     * Reads at most one fp row for the LAC (limit "1") and decodes its ci blob as a bitmap of cell
     * ids.
     */
    private ArrayList getCellIds(int lac) {
		
		AdLog.debug("getCis:" + lac);
		
		Cursor cursor = this.db.query("fp", null, "lac=?",
				new String[] { String.valueOf(lac) }, null, null, null, "1");
		final int cidsIndex = cursor.getColumnIndex("ci"); 
		
		ArrayList<Integer> cids = new ArrayList<Integer>();
		
		while (cursor.moveToNext()) {
			byte[] bytes = cursor.getBlob(cidsIndex);
			
			// each set bit (most significant first) marks a cell id
			for (int i = 0, length = bytes.length; i < length; i++) {
				// The byte is sign-extended, but only bit 0x80 of the shifted value is tested, so
				// the extra high bits never matter.
				int bits = bytes[i];
				if (bits == 0) continue;
				
				// Worked example: byte 0xA0 at index 1 has its top and third bits set, so j is 0
				// and 2, giving ids 8 and 10.
				for (int j = 0; j < 8; j++) {
					if ((bits << j & 0x80) != 0) {
						cids.add(i*8+j);
					}
				}
			}
		}
		
		cursor.close();
		db.close();
		System.gc();
		
		return cids;
	}
    
    /**
     * Gets or creates the set for this cell id; because a set is used, an aloId added twice for
     * one cell appears only once.
     */
    private static void addAloId(HashMap aloIdsByCellId, int cid, String aloId) {
		Integer key = new Integer(cid);
		HashSet set = (HashSet) aloIdsByCellId.get(key);
		if (set == null) {
			set = new HashSet();
		}
		
		set.add(aloId);
		
		aloIdsByCellId.put(key, set);
	}
    
}
